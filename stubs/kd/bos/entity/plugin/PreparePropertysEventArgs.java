// Stand-in for the host platform: the fields a plug-in asks to be loaded. The stand-in loads
// every field, so the list is only collected.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;

public class PreparePropertysEventArgs {
    private final List<String> fieldKeys = new ArrayList<>();

    public List<String> getFieldKeys() {
        return fieldKeys;
    }
}
