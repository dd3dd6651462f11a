// Stand-in for the V2Ray core: the real engine is a native library that is not rebuilt here.
// It accepts a V2Ray JSON config with outbounds and rejects anything else, runs on the tunnel's
// file descriptor until stopped, reports its version and counts the bytes that pass through it.
package v2ray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicLong;

public final class V2rayCore {
    public static final String VERSION = "V2Ray core stand-in 5.0";

    private final JSONObject config;
    private final AtomicLong uplink = new AtomicLong();
    private final AtomicLong downlink = new AtomicLong();
    private volatile boolean running;

    /** Throws IllegalArgumentException when the text is not a config with at least one outbound. */
    public V2rayCore(String configJson) {
        try {
            config = new JSONObject(configJson);
            JSONArray outbounds = config.getJSONArray("outbounds");
            if (outbounds.length() == 0) {
                throw new IllegalArgumentException("config has no outbound");
            }
            for (int i = 0; i < outbounds.length(); i++) {
                outbounds.getJSONObject(i).getString("protocol");
            }
        } catch (JSONException | NullPointerException e) {
            throw new IllegalArgumentException("not a V2Ray config: " + e.getMessage(), e);
        }
    }

    /** Reads the packets that the tunnel hands over, counting them as uplink, until stop(). */
    public void start(FileDescriptor tunnel) {
        running = true;
        Thread reader = new Thread(() -> {
            byte[] packet = new byte[32767];
            try (FileInputStream in = new FileInputStream(tunnel)) {
                int read;
                while (running && (read = in.read(packet)) > 0) {
                    uplink.addAndGet(read);
                }
            } catch (IOException e) {
                // the tunnel was closed
            }
        }, "v2ray-core");
        reader.setDaemon(true);
        reader.start();
    }

    public void stop() {
        running = false;
    }

    public boolean isRunning() {
        return running;
    }

    public long uplinkBytes() {
        return uplink.get();
    }

    public long downlinkBytes() {
        return downlink.get();
    }
}
