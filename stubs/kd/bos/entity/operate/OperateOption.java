// Stand-in for the host platform: an operation's options; the stand-in pipeline reads none.
package kd.bos.entity.operate;

public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
