/*
 * Shows a dialog with the prompt text for the given type and runs the task when the user taps the
 * confirm button. The dialog is forced, so back and outside taps do nothing, and it has no other
 * button.
 */
package lightgame.sdk.core.common.task.runner;

import android.app.Activity;
import android.content.DialogInterface;

import com.ss.union.gamecommon.util.ResourceHelper;

import app.login.impl.action.Task;
import lightgame.sdk.core.common.base.data.dialog.DisplayUtil;

/**
 * Runs a task once the user has confirmed the prompt of its type (lg_prompt_1, lg_prompt_2, ...).
 */
public class TaskRunner {
    public static void run(Activity activity, int type, final Task task) {
        ResourceHelper resources = ResourceHelper.getInstance();
        DisplayUtil.createDialogBuilder(activity, true)
                .setMessage(resources.getString("lg_prompt_" + type))
                .setPositiveButton(resources.getString("lg_prompt_ok"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        task.execute();
                    }
                })
                .show();
    }
}
