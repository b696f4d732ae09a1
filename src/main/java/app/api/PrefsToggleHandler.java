/*
 * Keeps a looping sound (request 11) playing while sound is enabled, the handler is active and the
 * session state is not 9, and lets the navigation action toggle sound on and off. register reads
 * the saved flag from SharedPreferences and creates that action. activate, deactivate, state
 * changes and the toggle all call updateLock, which starts or stops the sound. destroy releases
 * the action.
 */
package app.api;

import android.content.Context;
import android.content.SharedPreferences;

import app.core.Action;
import app.database.AppState;
import app.database.DatabaseHelper;
import app.model.Observable;
import app.training.AudioFocusMode;
import app.training.PlaybackTask;
import app.training.SoundPlayer;
import app.training.SoundRequest;
import de.belrilia.android.valueObjects.Navigation;

public final class PrefsToggleHandler extends BaseHandler
{
    /**
     * The request currently submitted for playback, or null. updateLock checks it to avoid
     * submitting twice and uses it to stop the sound.
     */
    public SoundRequest lock;
    /**
     * Set by deactivate and cleared by activate. While set, updateLock keeps the sound off.
     */
    public boolean paused;

    @Override
    public final void destroy() {
        // Releases the action that register created.
        BaseHandler.release(appModel.navigation.action);
        super.destroy();
    }

    @Override
    public final void register() {
        super.register();
        boolean val = true;
        // Defaults to true. confirmChange writes the same file and key, so both must stay
        // identical.
        SharedPreferences pf = context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE);
        val = pf.getBoolean("b88080de-40cc-4bf4-865a-76baf416b5d8", val);
        appModel.navigation.soundEnabled = val;
        appModel.navigation.action = new Action(this, appModel.navigation);
    }

    @Override
    public final void deactivate() {
        // Unlike activate, this does not call the base method. It clears active itself and then
        // stops the sound.
        active = false;
        paused = true;
        updateLock();
    }

    @Override
    public final void activate() {
        super.activate();
        paused = false;
        updateLock();
    }

    /**
     * Stops the sound when the state is 9, the handler is paused or sound is disabled. Otherwise
     * it starts the sound once. Playback runs on SoundPlayer.executor, but lock is set at once, so
     * a second call made before the task runs does not submit again.
     */
    public final void updateLock() {
        if (appModel.sessionState.state == 9 || paused || !appModel.navigation.soundEnabled) {
            SoundPlayer player = SoundPlayer.INSTANCE;
            player.stopAsync(lock);
            lock = null;
        }
        else if(lock == null) {
            SoundPlayer player = SoundPlayer.INSTANCE;
            SoundRequest newLock = new SoundRequest(11);
            // Playback loops, in stopOthers mode, until stopAsync is called with this request.
            newLock.mode = AudioFocusMode.stopOthers;
            newLock.looping = true;
            PlaybackTask task = new PlaybackTask(player, newLock, 0);
            SoundPlayer.executor.submit(task);
            lock = newLock;
        }
    }

    @Override
    public final void onStateChanged(Observable sender, String key, Object oldValue, Object newValue) {
        super.onStateChanged(sender, key, oldValue, newValue);
        if ((sender == appModel.sessionState))
        {
            if (key.equals("state")) {
                updateLock();
                // The action is refreshed because confirmChange refuses it while the state is 9.
                Action act = appModel.navigation.action;
                if (act != null)
                    act.refresh();
            }
        }
    }

    @Override
    public final boolean confirmChange(Action action, Object obj, boolean validateOnly) {
        if (action.owner instanceof Navigation)
        {
            Navigation step = (Navigation)action.owner;
            if (action == step.action) {
                if (appModel.sessionState.state == 9)
                    return false;
                if (!validateOnly) {
                    appModel.navigation.soundEnabled = !appModel.navigation.soundEnabled;
                    context.getSharedPreferences("BaseHandlerSharedPreferencesKey", Context.MODE_PRIVATE).edit().putBoolean("b88080de-40cc-4bf4-865a-76baf416b5d8", appModel.navigation.soundEnabled).apply();
                    // The sound starts or stops at once to match the new flag.
                    updateLock();
                }
            }
        }
        return true;
    }
    public PrefsToggleHandler(MainController holder, AppState appState, DatabaseHelper dh, Context context) {
        super(holder, appState, dh, context);
    }
}
