// Stand-in for the CMCC one-click login SDK (not served; obfuscated name kept): its result listener.
package cm.pass.sdk.c;

import org.json.JSONObject;

public interface b_2 {
    void a(JSONObject json);
}
