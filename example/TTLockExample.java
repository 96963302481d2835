/*
 * Loads the module class named by the first Android plugin entry in package.json. It gives the
 * module a Robolectric activity and a page instance that prints global events. It then calls, in
 * file order, each method listed in a JSON calls file, passing that entry's args and a callback
 * that prints what the module reports.
 */
import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 示例宿主：代替 uni-app 运行时，按 package.json 加载模块，逐个调用 calls 文件里的方法并打印回调
 * 运行：mvn -q test -Dtest=TTLockExample -Dcalls=example/calls.json
 */
@RunWith(RobolectricTestRunner.class)
public class TTLockExample {

    @Test
    public void run() throws Exception {
        // Only the plugin at index 0 is used; any further entries are ignored.
        JSONObject plugin = JSON.parseObject(read("package.json")).getJSONObject("_dp_nativeplugin")
                .getJSONObject("android").getJSONArray("plugins").getJSONObject(0);
        // The class needs a public no-argument constructor. The page instance is assigned before
        // the loop, so every invoked method sees it.
        UniModule module = (UniModule) Class.forName(plugin.getString("class")).getDeclaredConstructor().newInstance();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        module.mUniSDKInstance = new UniSDKInstance(activity, (eventName, params) -> System.out.println("全局事件 " + eventName + "：" + params));

        // Without -Dcalls, the default relative path is used.
        JSONArray calls = JSON.parseArray(read(System.getProperty("calls", "example/calls.json")));
        for (int i = 0; i < calls.size(); i++) {
            JSONObject call = calls.getJSONObject(i);
            String name = call.getString("method");
            Method method = null;
            // getMethods sees only public methods, inherited ones included. If several annotated
            // methods share the name, the last one found wins.
            for (Method m : module.getClass().getMethods()) {
                if (m.getName().equals(name) && m.isAnnotationPresent(UniJSMethod.class)) {
                    method = m;
                }
            }
            // Unknown names and names without the annotation are printed and skipped, so one bad
            // entry does not stop the rest.
            if (method == null) {
                System.out.println(name + "：没有此方法");
                continue;
            }
            // This assumes a (JSONObject, UniJSCallback) signature; any other parameter list
            // throws and aborts the run. A call entry with no args passes null.
            method.invoke(module, call.getJSONObject("args"), new UniJSCallback() {
                @Override
                public void invoke(Object data) {
                    System.out.println(name + "：" + data);
                }

                @Override
                public void invokeAndKeepAlive(Object data) {
                    System.out.println(name + "（保持回调）：" + data);
                }
            });
        }
    }

    /**
     * The path resolves against the working directory and is decoded as UTF-8.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
    }
}
