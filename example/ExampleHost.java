/*
 * Example host: plays the APICloud engine's part (builds each module of module.json with a
 * UZWebView, calls jsmethod_ and prints each callback's (ret, err)) and the device's, under
 * Robolectric, on the calls file named by -Dcalls.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileNotFoundException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ExampleHost {

    /**
     * Reads module.json, then runs the steps of the calls file in order. Keys are checked in the
     * order call, location, wait, broadcast, so a step with several keys runs only the first, and
     * a step with none is only echoed.
     */
    @Test
    public void replay() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UZWebView webView = new UZWebView(app);
        Map<String, Object> modules = new HashMap<>();
        // module.json is an array of objects with name and class. Each class needs a public
        // constructor taking a UZWebView, or getConstructor throws; all modules share the one
        // webView, and a repeated name keeps the later module.
        JSONArray declared = new JSONArray(read("module.json"));
        for (int i = 0; i < declared.length(); i++) {
            JSONObject module = declared.getJSONObject(i);
            modules.put(module.getString("name"), Class.forName(module.getString("class"))
                    .getConstructor(UZWebView.class).newInstance(webView));
        }
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is set before any step runs, so players made by the first startPlay are
        // caught. It keeps released players too, so later reports list them as well.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Without -Dcalls, the file is example/calls.json, resolved against the working directory.
        JSONArray steps = new JSONArray(read(System.getProperty("calls", "example/calls.json")));
        for (int i = 0; i < steps.length(); i++) {
            JSONObject step = steps.getJSONObject(i);
            System.out.println("> " + step);
            if (step.has("call")) {
                // call reads "module.method"; for example "voiceMag.startPlay" gives call[0]
                // "voiceMag" and call[1] "startPlay". The text must contain a dot, or call[1]
                // throws.
                String[] call = step.getString("call").split("\\.");
                JSONObject params = step.optJSONObject("params");
                // A step without params, or whose params is not an object, gets an empty object,
                // so the module still receives a JSONObject.
                params = params == null ? new JSONObject() : params;
                // The outcome is registered before the module creates its player, so setDataSource
                // finds an answer for that data source.
                if (call[1].equals("startPlay") && params.has("path")) {
                    playableOnDevice(params.getString("path"));
                }
                // call[0] must be a name from module.json; otherwise module is null and getClass
                // throws.
                Object module = modules.get(call[0]);
                // getMethod finds only public methods named jsmethod_ plus the call name that take
                // exactly one UZModuleContext.
                module.getClass().getMethod("jsmethod_" + call[1], UZModuleContext.class).invoke(module,
                        new UZModuleContext(params, (ret, err) -> System.out.println("  ret " + ret + " err " + err)));
                // The report comes after each voiceMag call and lists the states of all players
                // created so far.
                if (call[0].equals("voiceMag")) {
                    AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
                    List<Object> states = new ArrayList<>();
                    players.forEach(p -> states.add(p.getState()));
                    System.out.println("  audio mode " + audio.getMode() + ", players " + states);
                }
            } else if (step.has("location")) {
                JSONObject fix = step.getJSONObject("location");
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLongitude(fix.getDouble("lng"));
                location.setLatitude(fix.getDouble("lat"));
                // time is in seconds and Location takes milliseconds, so 1005 becomes 1005000.
                location.setTime(fix.getLong("time") * 1000);
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                        .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
            } else if (step.has("wait")) {
                // For example, wait 30 runs a task posted with a 30000 ms delay, along with
                // anything else that falls due by then.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(step.getLong("wait")));
            } else if (step.has("broadcast")) {
                app.sendBroadcast(new Intent(step.getString("broadcast")));
                // Runs the receivers the broadcast queued, so the wake lock is read after they
                // act.
                shadowOf(Looper.getMainLooper()).idle();
                // A wake lock must have been created before any broadcast step, or
                // getLatestWakeLock gives null here.
                System.out.println("  wake lock held " + ShadowPowerManager.getLatestWakeLock().isHeld());
            }
        }
    }

    /** The device's media: an existing file plays, a missing one fails in setDataSource. */
    private static void playableOnDevice(String path) {
        DataSource source = DataSource.toDataSource(path);
        // The check is made on the file system running the replay, so a path in the calls file
        // must exist there to play.
        if (new File(path).isFile()) {
            ShadowMediaPlayer.addMediaInfo(source, new ShadowMediaPlayer.MediaInfo());
        } else {
            ShadowMediaPlayer.addException(source, new FileNotFoundException(path + ": open failed: ENOENT"));
        }
    }

    /**
     * path is resolved against the working directory and decoded as UTF-8.
     */
    private static String read(String path) throws Exception {
        return new String(Files.readAllBytes(Paths.get(path)), "UTF-8");
    }
}
