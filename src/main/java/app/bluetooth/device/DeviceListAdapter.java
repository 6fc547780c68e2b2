/*
 * Keeps the caller's device list as given and binds each entry to a device_item row in list order.
 * Every bind sets a new click listener that captures that row's device, so a recycled row never
 * launches a device it showed before. A tap relies on the activity's deviceDialog field being set.
 */
package app.bluetooth.device;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import valvadex.ai_molina_naves.Master_Clean_2.MainActivity;
import valvadex.ai_molina_naves.Master_Clean_2.R;

/**
 * Rows of the device dialog. Tapping a row starts MainActivity with the extras that onCreate and
 * connectFromIntent read, so the new screen skips the intro and connects to that device.
 */
public class DeviceListAdapter extends RecyclerView.Adapter<DeviceListAdapter.ViewHolder> {
    private final MainActivity context;
    private final List<BluetoothDeviceItem> devices;

    public DeviceListAdapter(MainActivity context, List<BluetoothDeviceItem> devices) {
        this.context = context;
        this.devices = devices;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches rows itself; passing the parent
        // still gives the row its layout parameters.
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        BluetoothDeviceItem device = devices.get(position);
        holder.textName.setText(device.name);
        holder.textAddress.setText(device.address);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, MainActivity.class);
                intent.putExtra("deviceName", device.name);
                intent.putExtra("deviceAddress", device.address);
                context.deviceDialog.dismiss();
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is read from the list each time, so rows stay in step with the list only while
        // every change to it is followed by a RecyclerView notify call.
        return devices.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView textName;
        final TextView textAddress;

        ViewHolder(View itemView) {
            super(itemView);
            textName = itemView.findViewById(R.id.textDeviceName);
            textAddress = itemView.findViewById(R.id.textDeviceAddress);
        }
    }
}
