package lib.power.core.saving;

/**
 * Told when what the power-saving notification shows has changed.
 */
public interface PowerSavingListener {
    void onStateChanged();
}
