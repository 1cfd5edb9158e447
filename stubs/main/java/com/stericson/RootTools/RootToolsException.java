/* Part of the root-shell stand-in (see RootTools): the error type that sendShell declares. */
package com.stericson.RootTools;

public class RootToolsException extends Exception {
}
