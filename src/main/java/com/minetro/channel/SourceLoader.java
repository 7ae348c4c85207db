/*
 * Adds extra stream sources to already loaded channels, matched by name. load reads the list on
 * the TaskExecutor thread, then posts the matching step to the given handler, so the channel
 * sources are only changed on that handler's thread. A read error is logged and leaves an empty or
 * partial list instead of stopping the load.
 */
package com.minetro.channel;

import android.app.Activity;
import android.os.Handler;

import com.minetro.common.StorageUtil;
import com.minetro.util.Logger;
import com.minetro.util.TaskExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

// 额外源：读取 extra.txt（数据目录优先，否则 assets），每行 "频道名,源"，在 handler 的线程上加到同名频道
public class SourceLoader {
    public static final String EXTRA_LIST_FILE = "extra.txt";
    private static SourceLoader instance;

    public static SourceLoader getInstance() {
        if (instance == null) {
            instance = new SourceLoader();
        }
        return instance;
    }

    public void load(final Activity activity, final Handler handler) {
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The whole list is read and complete before the post, so the posted step never
                // sees a half-filled list.
                final List<String[]> extras = read(activity);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Every channel is checked against every line, so one name with several
                        // lines gains several sources. A source the channel already has is
                        // skipped: two lines "News,a" add "a" only once.
                        for (Channel channel : ChannelManager.getInstance().getAllChannels()) {
                            for (String[] extra : extras) {
                                if (extra[0].equals(channel.getName()) && !channel.getSources().contains(extra[1])) {
                                    channel.addSource(extra[1]);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    private List<String[]> read(Activity activity) {
        List<String[]> extras = new ArrayList<>();
        try {
            File file = new File(StorageUtil.getDataDir(), EXTRA_LIST_FILE);
            // A file in the data directory takes precedence over the copy bundled in assets.
            InputStream is = file.exists() ? new FileInputStream(file) : activity.getAssets().open(EXTRA_LIST_FILE);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // The limit of 2 splits at the first comma only, so a source may itself contain
                // commas: "News,x,y" gives the name "News" and the source "x,y". Lines with no
                // comma are dropped.
                String[] parts = line.split(",", 2);
                if (parts.length == 2) {
                    extras.add(parts);
                }
            }
            reader.close();
        } catch (Exception e) {
            Logger.log(e.getMessage());
        }
        return extras;
    }
}
