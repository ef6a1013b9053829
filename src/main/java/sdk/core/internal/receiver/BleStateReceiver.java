/*
 * Forwards only the adapter's fully on and fully off states to the listener set on it; while no
 * listener is set, every broadcast is dropped.
 */
package sdk.core.internal.receiver;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.qn.device.constant.QNBLEState;
import com.qn.device.listener.QNBleStateListener;

/**
 * Turns the system's adapter state broadcasts into QNBleStateListener calls; the states in
 * between (turning on, turning off) are not reported.
 */
public class BleStateReceiver extends BroadcastReceiver {

    private QNBleStateListener stateListener;

    /**
     * Can be set or swapped at any time; setting null silences the receiver.
     */
    public void setStateListener(QNBleStateListener stateListener) {
        this.stateListener = stateListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (stateListener == null || !BluetoothAdapter.ACTION_STATE_CHANGED.equals(intent.getAction())) {
            return;
        }
        // A missing extra reads as ERROR, which matches neither branch, so nothing is reported.
        int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        if (state == BluetoothAdapter.STATE_ON) {
            stateListener.onBleSystemState(QNBLEState.PoweredOn);
        } else if (state == BluetoothAdapter.STATE_OFF) {
            stateListener.onBleSystemState(QNBLEState.PoweredOff);
        }
    }
}
