// Stand-in for the host platform: a question put to the user during an operation. This stand-in
// never asks one, so an operation's result holds none.
package kd.bos.entity.operate.result;

public class InteractionContext {
    public String getSimpleMessage() {
        return null;
    }
}
