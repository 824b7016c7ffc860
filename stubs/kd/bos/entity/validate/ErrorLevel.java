// Stand-in for the host platform: how grave an operation's message is; only Error fails it.
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error, Warning
}
