/*
 * Broadcasts a game push task, tagged with the package name of the app carrying this code. The
 * game id is nested as JSON inside a type 305 task via PushPayloads, and the package name is
 * resolved once, then cached in a static field for later calls.
 */
package com.mimeno.api.promotesdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.File;

public final class GameDetailOpener {
    private static String hostPackageName;

    public static void sendPush(Context context, String gameId) {
        PushPayloads.GamePayload gamePayload = new PushPayloads.GamePayload();
        // Concatenating with an empty string turns a null id into the text null rather than
        // leaving the field unset.
        gamePayload.gameId = gameId + "";

        PushPayloads.PushTaskInfo info = new PushPayloads.PushTaskInfo();
        info.type = 305;
        info.value = PushPayloads.GamePayload.toJson(gamePayload);

        String pushTaskInfo = PushPayloads.PushTaskInfo.toJson(info);

        String packageName;
        if (!TextUtils.isEmpty(hostPackageName)) {
            packageName = hostPackageName;
        } else {
            packageName = context.getPackageName();
            String appfiles = context.getFilesDir().getAbsolutePath();

            // When running inside a host app's plugin root, use the host's data directory name as package name
            int start = appfiles.indexOf("app_apklroot");
            if (start >= 0) {
                String path = appfiles.substring(0, start);
                // Drops the separator before the marker, e.g. /data/data/x.y/app_apklroot/files
                // gives /data/data/x.y/ then /data/data/x.y, whose last segment x.y becomes the
                // package name.
                path = path.substring(0, path.length() - 1);
                packageName = new File(path).getName();
                hostPackageName = packageName;
            } else {
                hostPackageName = packageName;
            }
        }

        Intent intent = new Intent("com.mimeno.app.market.ACTION_PUSH_TO_APP");
        intent.putExtra("hostpackagename", packageName);
        intent.putExtra("apppackagename", "com.mimeno.app.market");
        intent.putExtra("mimeno_push_extra", 200);
        intent.putExtra("mimeno_push_task_Info", pushTaskInfo);

        context.sendBroadcast(intent);
    }
}
