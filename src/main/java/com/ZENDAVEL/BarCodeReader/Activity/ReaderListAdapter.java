/*
 * Backs the profile list with entries built from reader configs and device status.
 * addReaderFromDevice turns a DeviceStatus into a ReaderConfig and passes it to addReader.
 * addReader flags IP conflicts and legacy firmware, appends the entry and re-sorts by the last
 * octet of the IP. getView inflates or reuses a row, and bindItemView fills that row from the
 * entry at its position. Entries are added with valid false, and removeInvalidReaders drops every
 * entry whose flag is still false.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.BarCodeReader.imagestore.DeviceStatus;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;
import com.ZENDAVEL.BarCodeReader.imagestore.ReaderConfig;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Adapter for the reader list. All access to readers is under synchronized(this), and each change
 * posts MSG_UPDATE_READER_LIST to owner.handler when that handler is set.
 */
class ReaderListAdapter extends BaseAdapter
{
	final BarCodeReaderProfileListActivity owner;
	
	private Context context = null;
	private LayoutInflater inflater = null;
	
	/**
	 * Raw list of ReaderEntry objects; each element is cast on read.
	 */
	private ArrayList readers = null;
	
	public ReaderListAdapter(BarCodeReaderProfileListActivity owner,
			Context context)
	{
		super();
		
		this.owner = owner;
		
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		
		this.readers = new ArrayList();
	}
	
	/**
	 * Returns without changing the view when the view, the entry at the position or its readerInfo
	 * is null.
	 */
	private void bindItemView(int position, View target)
	{
		if (target == null)
		{
			return;
		}
		
		ReaderEntry entry = (ReaderEntry) getItem(position);
		if (entry == null)
		{
			return;
		}
		
		if (entry.readerInfo == null)
		{
			return;
		}
		
		TextView textView = (TextView) target
				.findViewById(R.id.IDTV_READER_NAME);
		if (textView != null)
		{
			textView.setText(entry.readerInfo.readerName);
		}
		// addReader sets ipAddressConflict when an existing entry already had the same IP address,
		// so the conflict note shows on that row.
		if (entry.readerInfo.ipAddressConflict)
		{
			textView = (TextView) target
					.findViewById(R.id.IDTV_READER_WARNING_INFO);
			String infoText = "      (" + owner.getString(R.string.ErrorBarCodeReaderIPAddrConflict) + ")";
			
			if (textView != null)
			{
				textView.setText(infoText);
			}
		} else
		{
			// The warning text is cleared explicitly because getView reuses row views, which may
			// still show a conflict note from another entry.
			textView = (TextView) target.findViewById(R.id.IDTV_READER_WARNING_INFO);
			
			if (textView != null)
			{
				textView.setText("");
			}
		}
		
		// This lookup has no null check, so the row layout must contain IDIV_EDIT_READER_INFO. The
		// tag puts the entry on the view, where the owner's click handler can read it.
		ImageView imageView = (ImageView) target.findViewById(R.id.IDIV_EDIT_READER_INFO);
		imageView.setTag(entry);
		// Made visible before the branches below because a reused view may have been hidden for
		// administrationState 0.
		imageView.setVisibility(View.VISIBLE);
		imageView.setOnClickListener(owner);
		
		// A legacy-firmware entry shows unknow_on. Otherwise administrationState picks the icon: 0
		// hides it, 1 shows usb_on, 2 shows lan_on, anything else shows unknow_on.
		if (entry.readerInfo.legacyFirmware)
		{
			imageView.setTag(entry);
			imageView.setImageResource(R.drawable.unknow_on);
		} else if(entry.readerInfo.administrationState == 0)
		{
			imageView.setVisibility(View.INVISIBLE);
		} else if (entry.readerInfo.administrationState == 1)
		{
			imageView.setImageResource(R.drawable.usb_on);
		} else if (entry.readerInfo.administrationState == 2)
		{
			imageView.setImageResource(R.drawable.lan_on);
		} else 
		{
			imageView.setImageResource(R.drawable.unknow_on);
		}
		
		textView = (TextView) target.findViewById(R.id.IDTV_READER_IP);
		if (textView != null)
		{
			textView.setText(entry.readerInfo.readerIpAddress
					+ " ["
					+ entry.readerInfo.readerMacAddress
					+ "]" );
		}
	}
	
	public void removeInvalidReaders()
	{
		synchronized (this)
		{
			if (readers == null)
			{
				return;
			}
			
			boolean modified = false;
			ReaderEntry entry = null;
			
			// Iterates from the end so that remove(i) does not shift entries not yet visited. Null
			// elements are skipped, each invalid entry is reset before it is removed, and one
			// update message is sent only if something was removed.
			for (int i = readers.size() - 1; i >= 0; --i)
			{
				entry = (ReaderEntry) readers.get(i);
				if (entry == null)
				{
					continue;
				}
				
				if (entry.valid == false)
				{
					entry.reset();
					
					readers.remove(i);
					
					modified = true;
				}
			}
			
			if (modified)
			{
				if (owner.handler != null)
				{
					owner.handler.sendEmptyMessage(BarCodeReaderProfileListActivity.MSG_UPDATE_READER_LIST);
				}
			}
		}
	}
	
	public void removeReader(ReaderEntry temp)
	{
		if (temp == null)
		{
			return;
		}
		
		synchronized (this)
		{
			// remove matches with equals, which ReaderEntry does not override, so only this exact
			// object is removed. An entry that is not in the list sends no update.
			if (readers.remove(temp))
			{
				if (owner.handler != null)
				{
					owner.handler.sendEmptyMessage(BarCodeReaderProfileListActivity.MSG_UPDATE_READER_LIST);
				}
			}
		}
	}
	
	public void addReader(ReaderConfig readerConfig, boolean modified, DeviceStatus deviceStatus,boolean imagePathModified)
	{
		synchronized (this)
		{
			if (readers == null)
			{
				return;
			}
			
			if (readerConfig == null)
			{
				return;
			}
			
			boolean ipAddressConflict = false;

			ReaderConfig temp = null;
			
			// Only the newly added entry gets ipAddressConflict. Earlier entries with the same address
			// keep their flag, and the comparison ignores case.
			for (Object object : readers)
			{
				ReaderEntry entry = (ReaderEntry) object;
				temp = entry.readerInfo;
				
				// Every stored entry must have a non-null readerInfo and address. A null address
				// in readerConfig just never matches.
				if (temp.readerIpAddress.equalsIgnoreCase(readerConfig.readerIpAddress))
				{
					ipAddressConflict = true;
				}
			}
			
			String firmwareVersion = null;
			boolean legacyFirmware = false;
			
			// deviceStatus must not be null here. The hex digits of dspVersion are read as a
			// decimal number: 0x20141012 becomes "20141012", which is 20141012. Values up to that
			// mark the entry legacyFirmware and store the hex text in firmwareVersion.
			if (Integer.parseInt(String.format("%08X", Long.valueOf(deviceStatus.dspVersion))) <= 20141012)
			{
				firmwareVersion = String.format("%08X", Long.valueOf(deviceStatus.dspVersion));
				legacyFirmware = true;
			}

			// readerConfig is stored, not copied, so the flags written below also change the
			// caller's ReaderConfig object.
			ReaderEntry entry = new ReaderEntry(owner);
			entry.readerInfo = readerConfig;
			entry.readerInfo.ipAddressConflict = ipAddressConflict;
			entry.readerInfo.legacyFirmware = legacyFirmware;
			entry.readerInfo.firmwareVersion = firmwareVersion;
			
			if(!legacyFirmware)
			{
				// Same hex-as-decimal reading for administration, so 0x2 becomes 2. bindItemView
				// maps 0, 1 and 2 to icons.
				entry.readerInfo.administrationState = Integer.parseInt(String.format("%X", Long.valueOf(deviceStatus.administration)));
			}
			else
			{
				entry.readerInfo.administrationState = 4; //Unknow
			}
			
			entry.deviceInfo = deviceStatus;
			// New entries start invalid, so a later removeInvalidReaders call drops them unless
			// valid is set to true in between.
			entry.valid = false;
			
			readers.add(entry);

			// The whole list is re-sorted on every add. Collections.sort is stable, so entries
			// with the same last octet keep their insertion order.
			sortReaders(readers);
		}
		
		// Posted after leaving the synchronized block, and only when neither early return fired.
		if (owner.handler != null)
		{
			owner.handler.sendEmptyMessage(BarCodeReaderProfileListActivity.MSG_UPDATE_READER_LIST);
		}
	}
	
	public void addReaderFromDevice(DeviceStatus deviceStatus)
	{
		if (deviceStatus == null)
		{
			return;
		}
		
		ReaderConfig readerConfig = new ReaderConfig();
		// Packet decodes the name, IP and MAC from the raw status fields. deviceStatus is passed
		// on so that addReader can read its version and administration fields.
		readerConfig.readerName = Packet.decodeDeviceName(deviceStatus.deviceName1, deviceStatus.deviceName2);
		readerConfig.readerIpAddress = Packet.formatIpAddress(deviceStatus.ethernetLocalIp);
		readerConfig.readerMacAddress = Packet.formatMacAddress(deviceStatus.ethernetMacAddress1, deviceStatus.ethernetMacAddress2);
		
		addReader(readerConfig, false, deviceStatus,false);
	}
	
	/* Sorting function */
	public void sortReaders(ArrayList list)
	{
		Collections.sort(list, new ReaderIpComparator(this));
	}
	
	@Override
	public int getCount()
	{
		synchronized (this)
		{
			return readers == null ? 0 : readers.size();
		}
	}
	
	@Override
	public Object getItem(int position)
	{
		// getCount takes the lock separately, so the size is checked again inside the lock in case
		// the list changed between the two calls.
		if (position < 0 || position >= getCount())
		{
			return null;
		}
		
		synchronized (this)
		{
			return readers == null || position >= readers.size() ? null : readers.get(position);
		}
	}
	
	@Override
	public long getItemId(int position)
	{
		// The position doubles as the id, so ids change when the list is re-sorted or shrinks.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = null;
		
		// Out-of-range positions get null instead of a view.
		if (position >= 0 && position < getCount())
		{
			view = convertView;
			if (view == null)
			{
				view = inflater.inflate(
						R.layout.item_barcode_reader_profile_info, null);
			}
			
			bindItemView(position, view);
			
		}
		
		return view;
	}
}
