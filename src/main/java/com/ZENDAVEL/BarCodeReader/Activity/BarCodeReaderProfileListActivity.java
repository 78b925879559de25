/*
 * Lists barcode readers found by UDP broadcast on the Wi-Fi network and connects to the one the
 * user picks. init binds DuplexUDPDatagramService and shows a progress dialog and touch lock.
 * refreshReaderList opens a channel on port 3956 and broadcasts a discovery command, and
 * onReceived turns each reply into a handler message that adds the reader to the list. A click, or
 * the add, edit or password dialogs, leads to connectReader, which sends a connect packet from a
 * channel on port 3957 and schedules a probe, then an error, unless a reply comes first. An
 * accepted connection saves the reported configuration and opens BarCodeReaderActivity; the fields
 * connectInfo, editingItem, editReaderName, dialog and passwordMode carry state between the
 * dialogs, the connect attempt and the reply.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.os.NetworkOnMainThreadException;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.BarCodeReader.Service.DatagramListener;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPChannel;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPDatagramService;
import com.ZENDAVEL.BarCodeReader.Service.SendOptions;
import com.ZENDAVEL.BarCodeReader.imagestore.DeviceStatus;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageHeader;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;
import com.ZENDAVEL.BarCodeReader.imagestore.ReaderConfig;
import com.ZENDAVEL.BarCodeReader.progress.WaitDialog;
import com.ZENDAVEL.common.log.Logger;

import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * List screen that is also the listener for both UDP channels it opens, so every datagram for the
 * discovery channel and the connect channel arrives in onReceived and is told apart by which
 * channel it came from.
 */
public class BarCodeReaderProfileListActivity
	extends
		BaseActivity
	implements
		AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener,
		DatagramListener
{
	/**
	 * Ids passed to setClickListeners in init, so clicks on them reach onClick; the touch-lock id
	 * has no case there and only reaches the base class handling.
	 */
	private final static int[] buttonIds =
	{
		R.id.IDRELATIVE_LOCK_TOUCH_SCREEN,
		R.id.IDIV_BACKWARD,
		R.id.IDIV_REFRESH,
		R.id.IDIV_ADD
	};
	
	/**
	 * Codes for msg.what, each handled by one case of handleMessage; the values must stay
	 * distinct, because the handler's removeMessages calls cancel pending timers by code.
	 */
	static final int MSG_REFRESH_READER_LIST 				= 0;
	static final int MSG_UPDATE_READER_LIST 				= 1;
	private static final int MSG_CONNECT_SERVER 			= 2;
	private static final int MSG_TIMEOUT_PROBE 				= 3;
	private static final int MSG_CONNECT_READER_OK 			= 4;
	private static final int MSG_CONNECT_READER_ERROR 		= 5;
	static final int MSG_SHOW_EDIT_READER_INFO 				= 6;
	private static final int MSG_PROGRESS_ON 				= 7;
	private static final int MSG_PROGRESS_OFF 				= 8;
	private static final int MSG_UPDATE_DUPLEXUDP_DEVICE 	= 9;
	static final int MSG_READER_INFO_READY 					= 10;
	
	/**
	 * Delay after a connect packet is sent before MSG_TIMEOUT_PROBE sends a connection check,
	 * unless a reply removes that message first.
	 */
	private static final long MSG_CONNECT_PROBE_TIMEOUT_MS 	= 1500L;
	/**
	 * Delay after the probe before the connect error is shown, so an unanswered connect fails
	 * after about 1500 + 3500 = 5000 ms.
	 */
	private static final long MSG_PROBE_TO_ERROR_TIMEOUT_MS = 3500L;
	
	/**
	 * Created in init; messages are sent only when it is not null, so nothing is posted before
	 * init runs.
	 */
	ProfileListHandler 			handler 					= null;
	
	ReaderListAdapter 			adapter     				= null;
	/**
	 * Set outside this class's shown methods once the bind completes; refreshReaderList shows a
	 * toast and returns while it is still null.
	 */
	DuplexUDPDatagramService 	service                     = null;
	
	/**
	 * Discovery channel bound to the Wi-Fi address on port 3956; it is kept across refreshes and
	 * only replaced when the Wi-Fi address changes.
	 */
	private DuplexUDPChannel 	refreshSocket               = null;
	/**
	 * Channel for connect and probe packets on port 3957; it is closed and nulled after an
	 * accepted connection, so the next connectReader opens a new one.
	 */
	private DuplexUDPChannel	connectSocket				= null;
	
   	/**
   	 * Resolved by refreshReaderList and reused by connectReader as the local address of the
   	 * connect channel.
   	 */
   	private InetAddress 		localAddress 				= null;
    /**
     * Destination of the discovery broadcast, either the subnet broadcast from getBroadcastAddress
     * or 255.255.255.255.
     */
    private InetAddress 		broadcastAddress        	= null;
    
    /**
     * Entry being edited; set when the edit dialog opens and nulled for the add dialog and for
     * plain item clicks, so a connect reply only overwrites a list entry when the connect came
     * from the edit dialog.
     */
    private ReaderEntry 		editingItem 				= null;
    
    /**
     * Name to apply after the next accepted connection; onReceived uses it when it differs from
     * the name the reader reports.
     */
    String 						editReaderName				= null;
    
    /**
     * Most recently shown dialog; the validation and ready messages enable or disable its Connect
     * button.
     */
    AlertDialog					dialog						= null;
    
    private WaitDialog 			progressController          = null;
    /**
     * Address of the reader last sent a connect packet, used as the format argument of the error
     * toast when the reader denies the connection.
     */
    private String 				connectedAddress            = null;
    
    /**
     * Draft of the latest connect attempt; the password dialog uses its name as title and the
     * accepted-connection path saves its password.
     */
    ProfileDraft 				connectInfo                 = null;
    
    /**
     * True only while the password dialog is current; it makes validation demand exactly four
     * characters.
     */
    private boolean 			passwordMode                = false;
    /**
     * Wi-Fi address seen when the discovery channel was made; a later refresh that sees a
     * different address rebuilds the service binding and the channel.
     */
    private String 				wifiIpAddress               = null;
    
    
    /**
     * Posts the connect request instead of calling connectReader directly, so the connect runs
     * from handleMessage; the draft is dropped if init has not created the handler.
     */
    void sendConnectMessage(ProfileDraft object)
	{
		Message msg = Message.obtain();
		msg.what = MSG_CONNECT_SERVER;
		msg.obj = object;
		if (handler != null)
		{
			handler.sendMessage(msg);
		}
	}
    
    
    
    /**
     * Returns the Wi-Fi IPv4 address in dotted form, or null if Wi-Fi is off
     * or has no address.
     *
     * @param context
     * @return
     */
    public static String getWifiIpAddress(Context context)
    {
        String ipAddr = null;
        
        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        
        // With no WifiManager, or Wi-Fi turned off, ipAddr stays null and null is returned.
        if (wifiManager != null && wifiManager.isWifiEnabled())
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo == null) 
            {
                return null;
            }
            
            int wifiIpAddressNumber = wifiInfo.getIpAddress();
            // An address of 0 means no IP is assigned yet.
            if (wifiIpAddressNumber == 0) 
            {
                return null;
            }
            
            ipAddr = (wifiIpAddressNumber & 0xff) + "." + (wifiIpAddressNumber >> 8 & 0xff) + "." + (wifiIpAddressNumber >> 16 & 0xff) + "." + (wifiIpAddressNumber >> 24 & 0xff);
            Logger.log(false, null, "WiFi ipAddr: " + ipAddr);
        }
        
        return ipAddr;
    }
    
    
    /**
     * Runs the UI side of every message code, so the list, dialogs, toasts and activity start are
     * all driven from here.
     */
    void handleMessage(Message msg)
	{
		switch (msg.what)
		{
		// Besides refreshing, this clears the touch lock and progress turned on by init.
		case MSG_REFRESH_READER_LIST:
			refreshReaderList();
			setTouchLockVisible(false);
			handler.sendEmptyMessage(MSG_PROGRESS_OFF);
			break;
			
		case MSG_UPDATE_READER_LIST:
			if (adapter != null)
				adapter.notifyDataSetChanged();
			break;
			
		// Connects only when the draft carries a non-empty IP address; otherwise a toast reports
		// it.
		case MSG_CONNECT_SERVER:
        	{
        		ProfileDraft connectInfo = (ProfileDraft)msg.obj;
        		if (connectInfo != null)
        		{
	        		String addr = connectInfo.readerIp;
	        		if (addr != null && addr.length() > 0)
	        		{
	        			connectReader(connectInfo);
	        		}
	        		else
	        		{
	        			Toast.makeText(this, R.string.IPAddrIsEmpty, Toast.LENGTH_LONG).show();
	        		}
        		}
        	}
            break;
            
        // Reached when the connect packet got no reply within 1500 ms; msg.obj is the reader
        // address.
        case MSG_TIMEOUT_PROBE:
        	{
        		String ipAddr = (String)msg.obj;
				probeReader(ipAddr);
        	}
            break;
		    
        // msg.obj is a copy of the whole accepted datagram; request code 0 is the one
        // onActivityResult checks.
        case MSG_CONNECT_READER_OK:
            {
                Intent intent = new Intent();
                intent.setClass(this, BarCodeReaderActivity.class);
                intent.putExtra("KeyReaderStatus", (byte[])msg.obj);
                
                startActivityForResult(intent, 0);
                
                setTouchLockVisible(false);
                handler.sendEmptyMessage(MSG_PROGRESS_OFF);
            }
            break;
        
        // The generic message is a format with the reader address; a denial replaces it by reason
        // code in arg2, where 2, 4 and 5 also reopen the password dialog and 3 refreshes the list.
        // An error posted by probeReader carries no reason code, so it keeps the generic text.
        case MSG_CONNECT_READER_ERROR:
        	{
        		if (msg.obj != null)
        		{
        			String errMsg = this.getString(R.string.FailToConnectBarCodeReaderFormat);
        			if (msg.arg1 == Packet.DTP_CONNECT_DENIED)
        			{
        				switch (msg.arg2)
        				{
        				case 1:
        					errMsg = this.getString(R.string.ErrorBarCodeReaderSystemBusy);
        					break;
        				case 2:
        					errMsg = this.getString(R.string.ErrorBarCodeReaderPassword);
        					showInputPasswordDialog();
        					break;
        				case 3:
        					refreshReaderList();
        					errMsg = this.getString(R.string.ErrorBarCodeReaderAlreadyConnected);
        					break;
        				case 4:
        					errMsg = this.getString(R.string.ErrorBarCodeReaderPasswordFunctionEnable);
        					showInputPasswordDialog();
        					break;
        				case 5:
        					errMsg = this.getString(R.string.ErrorBarCodeReaderUnknown);
        					showInputPasswordDialog();
        					break;
        				default:
        					
        					break;
        				}
        			}
        			
                    // String.format ignores the address when the chosen text has no placeholder.
                    String info = String.format(errMsg, (String)msg.obj);
                    Toast.makeText(this, info, Toast.LENGTH_LONG).show();
        		}
                // Lock and progress are cleared even when msg.obj is null and no toast is shown.
                setTouchLockVisible(false);
                handler.sendEmptyMessage(MSG_PROGRESS_OFF);
        	}
        	break;
        
        // Validates the current dialog: every field present in it must be non-empty, and fields
        // the layout lacks are skipped. In password mode the input must also be four characters,
        // so "12" leaves Connect disabled and "1234" enables it.
        case MSG_SHOW_EDIT_READER_INFO:
        	{
        		if (dialog != null)
        		{
        			boolean enabled =true;
        			int[] editTextIds = new int[]
        		    {
        		        R.id.IDET_INPUT, R.id.IDET_NAME, R.id.IDET_IP_ADDR
        		    };
	
        			// The loop stops at the first empty field, since one empty field already
        			// disables the button.
        			for (int i = 0; i < editTextIds.length && enabled; ++i)
        			{
        				EditText edit = (EditText)dialog.findViewById(editTextIds[i]);
        				if (edit != null)
        				{
        					String text = edit.getText().toString();
        					if (text == null || text.length() <= 0)
        					{
        						enabled = false;
        					}
        				}
        			}
        			
        			if (enabled && passwordMode)
        			{
        				EditText edit = (EditText)dialog.findViewById(R.id.IDET_INPUT);
    					if (edit != null)
    					{
    						String text = edit.getText().toString();
    						if (text == null || text.length() != 4)
    						{
    							enabled = false;
    						}
    					}
        			}
        			
        			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(enabled);
        		}
        	}
        	break;
        
        case MSG_PROGRESS_ON:
        	if (progressController != null)
			{
        		progressController.show(false);
			}
        	break;
        
	    case MSG_PROGRESS_OFF:
	    	if (progressController != null)
			{
	    		progressController.dismiss();
			}
	        break;
	        
	    // A parsed discovery reply is added to the list through the adapter.
	    case  MSG_UPDATE_DUPLEXUDP_DEVICE:
	    	if (adapter != null)
			{
				DeviceStatus deviceStatus = (DeviceStatus)msg.obj;
				adapter.addReaderFromDevice(deviceStatus);
			}
	        break;
        
        // Unlike the validation case, this enables Connect without checking any field.
        case MSG_READER_INFO_READY:
        	{
        		if (dialog != null)
        		{
        			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(true);
        		}
        	}
        	break;
        	
        default:
        	break;
        }
	}
	
	/**
	 * The clicked view's tag holds the ReaderEntry. A reader with administration state 1 or 2 is
	 * busy on another link and cannot be edited; any other non-zero state shows a warning but
	 * still opens the dialog.
	 */
	private void onEditReaderInfoClicked(View view)
	{
		Logger.log(false, this, "onBtnClickedEditReaderInfo");
		ReaderEntry info = (ReaderEntry)view.getTag();
		if (info != null)
		{
			// 1: reader linked over USB, 2: reader linked over LAN
			if (info.readerInfo.administrationState != 0)
			{
				if (info.readerInfo.administrationState == 1)
				{
					Toast.makeText(this, R.string.status_link_usb, Toast.LENGTH_LONG).show();
					return;
				}
				else if (info.readerInfo.administrationState == 2)
				{
					Toast.makeText(this, R.string.status_link_lan, Toast.LENGTH_LONG).show();
					return;
				}
				else
				{
					Toast.makeText(this, R.string.status_link_unknow, Toast.LENGTH_LONG).show();
				}
			}
			
			LayoutInflater inflater = LayoutInflater.from(this);
			// Name field is filled from the stored name; if the layout has no name field, the name
			// is kept in editReaderName instead.
			View container = inflater.inflate(R.layout.dialog_edit_reader_info_contianer, null);
			if (container != null)
			{
				EditText name = (EditText)container.findViewById(R.id.IDET_NAME);
				if (name != null)
				{
					name.setText(info.readerInfo.readerName);
				}
				else
				{
					editReaderName = info.readerInfo.readerName;
				}
					
				EditText ipAddressEdit = (EditText)container.findViewById(R.id.IDET_IP_ADDR);
				// The dialog is built only when the layout has an IP field; without one nothing is
				// shown.
				if (ipAddressEdit != null)
				{
					ipAddressEdit.setText(info.readerInfo.readerIpAddress);
					
					if (name != null)
					{
						name.addTextChangedListener(fieldWatcher);
					}
					
					if (ipAddressEdit != null)
					{
						ipAddressEdit.addTextChangedListener(fieldWatcher);
					}
			
	                // Leaves password mode so validation does not ask for a four-character input.
	                passwordMode = false;
	                
	                String titleString = this.getString(R.string.EditBarCodeReader) + " - " + info.readerInfo.readerName;
	                AlertDialog.Builder builder = new AlertDialog.Builder(this);
	                builder.setTitle(titleString);
	                builder.setView(container);
	                builder.setCancelable(true);
	                builder.setNegativeButton(R.string.Cancel, new ProfileCancelListener(this));
	                builder.setNeutralButton(R.string.Delete, new ReaderDeleteListener(this, info));
	                // Connect goes through ProfileRenameListener, which is given the name and IP
	                // fields.
	                builder.setPositiveButton(R.string.Connect, new ProfileRenameListener(this, name, ipAddressEdit));
	                
	                // Set before the dialog is shown so that the reply to the resulting connect
	                // updates this entry.
	                editingItem = info;
	                
	                AlertDialog tempDialog = builder.create();
	                tempDialog.setCanceledOnTouchOutside(true);
	                tempDialog.show();
	                // Connect starts disabled when the stored name or IP is missing, until a
	                // validation message enables it.
	                if (info.readerInfo.readerName == null || info.readerInfo.readerIpAddress == null)
					{
	                	tempDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
					}
	                
	                // The IP field and its label are hidden after being filled, so only the name
	                // is editable while the stored address stays in the field.
	                View ipAddressDesc = container.findViewById(R.id.IDTV_IP_ADDR_DESC);
	                if (ipAddressDesc != null)
	        			ipAddressDesc.setVisibility(View.GONE);
	                if (ipAddressEdit != null)
	                {
	                	ipAddressEdit.setVisibility(View.GONE);
	                }
	                
	                dialog = tempDialog;
				}
			}
		}
	}
	
	/**
	 * Creates the progress dialog and handler before anything posts messages, sets up the layout
	 * and list, then binds the datagram service; the progress and touch lock shown at the end stay
	 * until a refresh or connect result clears them.
	 */
	@Override
	protected boolean init()
	{
		super.init();
		Logger.log(false, this, "ProfileListActivity init()");
		progressController = new WaitDialog(this);
		handler = new ProfileListHandler(this);
		setLayouts(R.layout.main_barcode_reader_profile_list, R.layout.header_barcode_reader_profile_list, R.layout.footer_barcode_reader_profile_list);
		setHeaderBarTitleRes(R.string.BarCodeReaderList);
		
		
		initProfileList();
		setClickListeners(buttonIds);
		
		Intent intent = new Intent(this, DuplexUDPDatagramService.class);
        // Binding is asynchronous, so service stays null for a while and refreshReaderList returns
        // early until it is set.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        
        handler.sendEmptyMessage(MSG_PROGRESS_ON);
        setTouchLockVisible(true);
        
		return true;
	}
	
	/**
	 * The same connection object must be passed to bindService and unbindService, so it is kept in
	 * a field.
	 */
	private ServiceConnection 	serviceConnection          = new ProfileServiceConnection(this);
	
	/**
	 * Shared by the password and edit dialogs' text fields.
	 */
	private TextWatcher 	fieldWatcher               = new InputTextWatcher(this);
    public TextWatcher 		octetWatcher               = new IpOctet255Watcher(this);
    /**
     * Applied only to the first octet of the add dialog; the other three octets use octetWatcher.
     */
    private TextWatcher 	firstOctetWatcher          = new IpOctet223Watcher(this);
	/**
	 * Closes both UDP channels and unbinds the service; refreshReaderList also calls this when the
	 * Wi-Fi address changes and then binds again with the same connection.
	 */
	@Override
	protected void deinit()
	{
		super.deinit();
		Logger.log(false, this, "ProfileListActivity deinit()");
		if (refreshSocket != null)
		{
			 refreshSocket.close();
		}
		 
		if (connectSocket != null)
		{
			connectSocket.close();
			connectSocket = null;
		}
		
		unbindService(serviceConnection);
	}
	
	
	
	
	
	
	
	/**
	 * Row clicks and long clicks on the list go to this activity's onItemClick and
	 * onItemLongClick.
	 */
	private void initProfileList()
	{
		Logger.log(false, this, "initReaderProfileList");
		
		adapter = new ReaderListAdapter(this, this);
		
		ListView lv = (ListView)findViewById(R.id.IDLV_READER);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		lv.setOnItemLongClickListener(this);
	}

	private void onBtnClickedBackward()
	{
		Logger.log(false, this, "onBtnClickedBackward");
		finish();
	}

	/**
	 * Opened after a password-related denial; it titles itself with the draft of the failed
	 * attempt and hands the input to SaveProfileClickListener. Connect stays disabled until
	 * validation sees four characters.
	 */
	private void showInputPasswordDialog()
	{
		Logger.log(false, this, "showInputPasswordDialog");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View container = inflater.inflate(R.layout.dialog_edit_text_contianer, null);
		if (container != null)
		{
			TextView descView = (TextView)container.findViewById(R.id.IDTV_INPUT_DESC);
			if (descView != null)
			{
				descView.setText(R.string.Password);
			}
			
			EditText input = (EditText)container.findViewById(R.id.IDET_INPUT);
			if (input != null)
			{
				input.addTextChangedListener(fieldWatcher);
			}
			
			passwordMode = true;
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(connectInfo.readerName);
	        builder.setView(container);
	        builder.setCancelable(true);
	        builder.setNegativeButton(R.string.Cancel, new CancelClickListener(this));
	        builder.setPositiveButton(R.string.Connect, new SaveProfileClickListener(this, input));
	        
	        AlertDialog tempDialog = builder.create();
	        tempDialog.setCanceledOnTouchOutside(true);
	        tempDialog.show();
	        tempDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	        
	        
	        if (input != null)
	        {
	        	// passwords are four characters long
	        	input.setFilters(new InputFilter[] 
		        { 
		            new InputFilter.LengthFilter(4)
		        });
	        }
	        
	        dialog = tempDialog;
		}
	}

	/**
	 * Add dialog with one field per IPv4 octet, each checked by an octet watcher, and its values
	 * go to ProfileSaveListener.
	 */
	private void showAddReaderDialog()
	{
		Logger.log(false, this, "onBtnClickedAdd");
		
		LayoutInflater inflater = LayoutInflater.from(this);
		View container = inflater.inflate(R.layout.dialog_edit_ip_address_contianer, null);
		if (container != null)
		{
			TextView descView = (TextView)container.findViewById(R.id.IDTV_INPUT_DESC);
			if (descView != null)
			{
				descView.setText(R.string.IPAddr);
			}
			
			TextView pointView0 = (TextView)container.findViewById(R.id.IDET_INPUT_0_point);
			if (pointView0 != null)
			{
				pointView0.setText(".");
			}
			
            TextView pointView1 = (TextView)container.findViewById(R.id.IDET_INPUT_1_point);
            if (pointView1 != null)
            {
                pointView1.setText(".");
            }
            
            TextView pointView2 = (TextView)container.findViewById(R.id.IDET_INPUT_2_point);
            if (pointView2 != null)
            {
                pointView2.setText(".");
            }
			
			EditText input0 = (EditText)container.findViewById(R.id.IDET_INPUT_0);
			if (input0 != null)
			{
				input0.addTextChangedListener(firstOctetWatcher);
			}
			
			EditText input1 = (EditText)container.findViewById(R.id.IDET_INPUT_1);
			if (input1 != null)
			{
				input1.addTextChangedListener(octetWatcher);
			}
			
			EditText input2 = (EditText)container.findViewById(R.id.IDET_INPUT_2);
			if (input2 != null)
			{
				input2.addTextChangedListener(octetWatcher);
			}
			
			EditText input3 = (EditText)container.findViewById(R.id.IDET_INPUT_3);
			if (input3 != null)
			{
				input3.addTextChangedListener(octetWatcher);
			}
			
			passwordMode = false;
			
	        AlertDialog.Builder builder = new AlertDialog.Builder(this);
	        builder.setTitle(R.string.AddBarCodeReader);
	        builder.setView(container);
	        builder.setCancelable(true);
	        builder.setNegativeButton(R.string.Cancel, new DismissClickListener(this));
	        builder.setPositiveButton(R.string.Connect, new ProfileSaveListener(this, input0, input1, input2, input3));
	        // No list entry is being edited, so an accepted connect from here saves the
	        // configuration without changing an existing row.
	        editingItem = null;
	        AlertDialog tempDialog = builder.create();
	        tempDialog.setCanceledOnTouchOutside(true);
	        tempDialog.show();
	        tempDialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
	        dialog = tempDialog;
		}
	}

	@Override
	public void onItemClick(AdapterView adapterView, View view, int position, long id)
	{
		Logger.log(false, this, "onItemClick");
		
		ReaderEntry readerEntry = (ReaderEntry)adapter.getItem(position);
		
		if (readerEntry != null)
		{
			// A plain click connects without renaming, so any name and entry left from an edit
			// dialog are dropped.
			editReaderName = null;
			editingItem = null;
			// The draft is built from the stored configuration of the clicked row and connected
			// through the handler.
			ProfileDraft draft = new ProfileDraft(this, readerEntry.readerInfo);
			sendConnectMessage(draft);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView adapterView, View view, int position, long id)   // longClick on item
	{
		// Passes the row's edit icon because onEditReaderInfoClicked reads the entry from that
		// view's tag; returning true consumes the long press so onItemClick does not also run.
		onEditReaderInfoClicked(view.findViewById(R.id.IDIV_EDIT_READER_INFO));
		
		return true;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 0 is the BarCodeReaderActivity started after a successful connect.
		if (requestCode == 0)
		{
			switch (resultCode)
			{
	        case R.id.MSG_REFRESH_LIST:
	            // Invalid readers are removed at once, and RefreshListRunnable is posted to run
	            // after 1000 ms.
	            adapter.removeInvalidReaders();
                
	            new Handler().postDelayed(new RefreshListRunnable(this), 1000);
	            break;
	            
			default:
				break;
			}
		}
	}
	
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		Logger.log(false, this, "onClick");
		
		switch (v.getId())
		{
		case R.id.IDIV_BACKWARD:
			onBtnClickedBackward();
			break;
			
		case R.id.IDIV_REFRESH:
			refreshReaderList();
			break;
			
		case R.id.IDIV_ADD:
			showAddReaderDialog();
			break;
			
		case R.id.IDIV_EDIT_READER_INFO:
			onEditReaderInfoClicked(v);
			break;
			
		default:
			break;
		}
	}

	
	
	@Override
	public void onSendDone(DuplexUDPChannel channel, SendOptions options)
	{
		Logger.log(false, this, "onUDPReceived: onDuplexUDPSendingFinished");
	}
	
	@Override
	public void onSendStart(DuplexUDPChannel channel, SendOptions options)
	{
		Logger.log(false, this, "onUDPReceived: onDuplexUDPSendingBefore");
	}
	
	/**
	 * A datagram may hold several packets, each a 12-byte header followed by dataLength payload
	 * bytes. Parsing stops at an unreadable header, a length past the end, or an unexpected event
	 * type. For example, with len 100 and dataLength 88 at offset 0 the packet fits exactly (100 -
	 * 0 - 12 = 88), and the next offset is 100, which ends the loop.
	 */
	@Override
	public void onReceived(DuplexUDPChannel channel, InetAddress recvFrom, byte[] bytes, int len)
	{
		Logger.log(false, this, "onDuplexUDPReceived: length = " + len);
		for (int readPtr = 0; readPtr < len;)
		{
			ImageHeader header = Packet.parseReceivedPacket(bytes, len, readPtr);
			if (header == null)
				break;
			if (header.dataLength < 0 || header.dataLength > len - readPtr - 12)
				break;
			// Only broadcast acknowledgements are accepted on the discovery channel.
			if (channel == refreshSocket)
			{	
				if (header.eventType != Packet.DTP_BROADCAST_ACK)
					break;
				if (header.dataLength == 0)
					header.dataLength = len - readPtr - 12;
				
				Logger.log(false, this, "ipAddress recvFrom = "+recvFrom.toString().replace("/", ""));
 				DeviceStatus readerStatus = Packet.parseReaderStatus(recvFrom.toString().replace("/", ""), bytes, readPtr + 12 + header.dataLength, readPtr + 12);
				if (readerStatus == null)
					break;
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = MSG_UPDATE_DUPLEXUDP_DEVICE;
					msg.obj = readerStatus;
					handler.sendMessage(msg);
				}
			}
			else if (channel == connectSocket)
			{
				// A denial cancels the pending probe and error timers, reads a 32-bit reason code
				// from the payload and posts it as arg2, then stops parsing the datagram.
				if (header.eventType == Packet.DTP_CONNECT_DENIED)
				{
					if (handler != null)
	        		{
	        			handler.removeMessages(MSG_TIMEOUT_PROBE);
	        			handler.removeMessages(MSG_CONNECT_READER_ERROR);
	        		}
					long error = Packet.readUInt32(bytes, readPtr + 12 + header.dataLength, readPtr + 12);
                    if (handler != null)
					{
						Message msg = Message.obtain();
						msg.what = MSG_CONNECT_READER_ERROR;
						msg.arg1 = Packet.DTP_CONNECT_DENIED;
						msg.arg2 = (int)error;
						msg.obj = connectedAddress;
						handler.sendMessage(msg);
					}
                    break;
				}
				else if (header.eventType != Packet.DTP_CONNECT_ACK)
				{
					break;		
				}
				DeviceStatus readerStatus = Packet.parseReaderStatus(recvFrom.toString().replace("/", ""), bytes, readPtr + 12 + header.dataLength, readPtr + 12);
				if (readerStatus == null)
					break;
				// An accepted connection cancels both timers so no error toast follows the
				// success.
				if (handler != null)
        		{
        			handler.removeMessages(MSG_TIMEOUT_PROBE);
        			handler.removeMessages(MSG_CONNECT_READER_ERROR);
        		}
				// Copies the reported status into a new config and mirrors each value through the
				// matching reader setter before saving.
				ReaderConfig r = new ReaderConfig();
				r.readerName = Packet.decodeDeviceName(readerStatus.deviceName1, readerStatus.deviceName2);
				r.readerIpAddress = Packet.formatIpAddress(readerStatus.ethernetLocalIp);
				r.readerMacAddress = Packet.formatMacAddress(readerStatus.ethernetMacAddress1, readerStatus.ethernetMacAddress2);
				// The administration value is formatted as one hex digit and parsed back, so 2
				// becomes "2" and then 2.
				r.administrationState = Integer.parseInt(String.format("%01X", readerStatus.administration));
				reader.setAdministrationState(Integer.parseInt(String.format("%01X", readerStatus.administration)));
				
				r.imageMode = Packet.getImageModeState(readerStatus.imageMode);
				reader.setImageMode(r.imageMode);
				Logger.log(false, this, "ReaderPackage.getImageModeState(readerStatus.image_mode) = " + r.imageMode);
				
				r.serverSwitch0 = Packet.isEthernetCapable(readerStatus.ethernetCapability);
				reader.setServerSwitch0(r.serverSwitch0);
				
				r.serverSwitch1 = Packet.isTcpServerReceptionEnabled(readerStatus.tcpServerReception);
				reader.setServerSwitch1(r.serverSwitch1);
				
				r.serverSwitch2 = Packet.isCapabilityBitClear(readerStatus.tcpServerReception);
				reader.setServerSwitch2(r.serverSwitch2);
				
				r.serverText0 = Packet.formatByte0(readerStatus.ethernetServerIp);
				reader.setServerText0(r.serverText0);
				r.serverText1 = Packet.formatByte1(readerStatus.ethernetServerIp);
				reader.setServerText1(r.serverText1);
				r.serverText2 = Packet.formatByte2(readerStatus.ethernetServerIp);
				reader.setServerText2(r.serverText2);
				r.serverText3 = Packet.formatByte3(readerStatus.ethernetServerIp);
				reader.setServerText3(r.serverText3);
				r.serverText4 = Packet.formatDecimal(readerStatus.ethernetDnsServer);
				reader.setServerText4(r.serverText4);
				
				
				// A password used for this connection is stored under the reader's MAC address.
				if (connectInfo.password != null && r.readerMacAddress != null)
				{
					reader.setString(r.readerMacAddress, connectInfo.password); 	
		    		reader.commit();
				}
				
				
				// Becomes the reader-name-changed flag saved below.
				boolean refreshList = false;
				if (editingItem == null)
				{
					Logger.log(false, this, "onDuplexUDPReceived: mEditReaderInfoEx == null");
				}
				else
				{
					Logger.log(false, this, "onDuplexUDPReceived: mEditReaderInfoEx != null");
					
					editingItem.readerInfo = r;
					editingItem.deviceInfo = readerStatus;
					

					
					// When a name is waiting in editReaderName and differs from the reported one,
					// it replaces the reported name and the change is flagged.
					if (editReaderName != null && r.readerName.compareTo(editReaderName) != 0)
					{
						Logger.log(false, this, "onDuplexUDPReceived: mEditReaderInfoEx != null && mEditReaderName != null");
						
						editingItem.readerInfo.readerName = editReaderName == null ? "" : editReaderName;
						refreshList = true;
					}
					
					// Cleared so that a later connect reply cannot overwrite this entry again.
					editingItem = null;
					if (handler != null)
					{
						handler.sendEmptyMessage(MSG_UPDATE_READER_LIST);
					}
				}
				
				r.administrationState = Integer.parseInt(String.format("%01X", readerStatus.administration));
 				reader.setAdministrationState(Integer.parseInt(String.format("%01X", readerStatus.administration)));

		    	reader.saveConfig(r);
    			reader.setReaderNameChanged(refreshList);
    			reader.commit();
				
				// Closed after success, so the next connectReader opens a fresh connect channel.
				connectSocket.close();
				connectSocket = null;
				
				if (handler != null)
				{
					Message msg = Message.obtain();
					msg.what = MSG_CONNECT_READER_OK;
					
                    // The whole datagram up to len, not just this packet, is copied for
                    // BarCodeReaderActivity.
                    byte[] status = new byte[len];
                    System.arraycopy(bytes, 0, status, 0, len);
                    msg.obj = status;
                    
					handler.sendMessage(msg);
				}
			}
			// This advances to the next packet header. A zero-length status reply on the refresh
			// channel was widened to the rest of the datagram, so this step moves readPtr to len
			// and the loop ends.
			readPtr += header.dataLength + 12;
		}
	}
	
	/**
	 * Prunes invalid readers, makes sure a discovery channel exists for the current Wi-Fi address,
	 * then broadcasts the discovery command to port 3956. The first call creates the channel;
	 * later calls reuse it unless the Wi-Fi address changed.
	 */
	public void refreshReaderList()
	{
		Logger.log(false, this, "onBtnClickedRefresh");
		
		if (service == null)
		{
			Toast.makeText(this, "mDuplexUDPDatagramService == null", Toast.LENGTH_LONG).show();
			return;
		}
		
		Logger.log(false, this, "mReaderProfileListAdapter.getCount() = " + adapter.getCount());
		adapter.removeInvalidReaders();
		
        // Set when the channel was just rebuilt for a new Wi-Fi address, which skips this
        // refresh's broadcast.
        boolean bNewWiFi = false;
		if (refreshSocket == null)
		{
            String ipAddr = getWifiIpAddress(this);
			wifiIpAddress = ipAddr;
			if (ipAddr == null)
			{
				Toast.makeText(this, R.string.FailToAccessWiFiIPAddr, Toast.LENGTH_LONG).show();
				return;
			}
			
			String broadcast = getBroadcastAddress(this);
			if (broadcast == null)
			{
				// Falls back to the limited broadcast address when no subnet broadcast can be
				// worked out.
				broadcast = "255.255.255.255";
			}
			Logger.log(false, this, "Broadcast WiFi IPAddr: " + ipAddr);
			Logger.log(false, this, "Broadcast IPAddr: " + broadcast);
			
			try
			{
				localAddress = InetAddress.getByName(ipAddr);
				broadcastAddress = InetAddress.getByName(broadcast);
			
				// The channel listens on 3956, the same port the broadcast is sent to.
				refreshSocket = service.createChannel(localAddress, 3956);
				if (refreshSocket == null)
				{
					Toast.makeText(this, R.string.FailToRefresh, Toast.LENGTH_LONG).show();
					return;
				}
				
				// Starting it with this activity routes its datagrams to onReceived.
				refreshSocket.start(this);
			}
			catch (UnknownHostException e)
			{
				e.printStackTrace();
				Toast.makeText(this, R.string.FailToRefresh, Toast.LENGTH_LONG).show();
				return;
			}
		}
		else
		{
		    String ipAddr = getWifiIpAddress(this);
		    
		    if (ipAddr == null)
			{
				Toast.makeText(this, R.string.FailToAccessWiFiIPAddr, Toast.LENGTH_LONG).show();
				return;
			}
		    
		    // the Wi-Fi address changed: rebind the service and reopen the refresh channel
		    if (wifiIpAddress != null && !wifiIpAddress.equals(ipAddr))
			{
                // deinit closes both channels and unbinds the service before it is bound again.
                // refreshSocket is then replaced by a channel on the new local address.
                wifiIpAddress = ipAddr;
                deinit();
                Intent intent = new Intent(this, DuplexUDPDatagramService.class);
                bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    			
                String broadcast = getBroadcastAddress(this);
    			if (broadcast == null)
    			{
    				broadcast = "255.255.255.255";
    			}
    			Logger.log(false, this, "Broadcast WiFi IPAddr: " + ipAddr);
    			Logger.log(false, this, "Broadcast IPAddr: " + broadcast);
    			
                try
                {
                    localAddress = InetAddress.getByName(ipAddr);
                    broadcastAddress = InetAddress.getByName(broadcast);
    			
				    // Checked again because deinit has just unbound the service.
				    if (service == null)
					{
						Toast.makeText(this, "mDuplexUDPDatagramService == null", Toast.LENGTH_LONG).show();
						return;
					}
                    
                    refreshSocket = service.createChannel(localAddress, 3956);
                    if (refreshSocket == null)
                    {
                        Toast.makeText(this, R.string.FailToRefresh, Toast.LENGTH_LONG).show();
                        return;
                    }
                    
                    refreshSocket.start(this);
                    bNewWiFi = true;
                }
                catch (UnknownHostException e)
                {
                    e.printStackTrace();
                    Toast.makeText(this, R.string.FailToRefresh, Toast.LENGTH_LONG).show();
                    return;
                }
			}
		}
		
		
		
		if (!bNewWiFi)
		{
			// Discovery replies arrive on refreshSocket and are added to the list from onReceived.
			byte[] data = Packet.buildCommand(Packet.PTD_LANE_BROADCAST); 
			refreshSocket.send(true, data, broadcastAddress, 3956, null);
		}
	}

	/**
	 * Stores the draft, opens the connect channel on port 3957 if none is open, and builds a
	 * connect packet whose password field is the draft's password or 1234. It then schedules the
	 * probe, turns on progress and touch lock, and sends the packet to the reader's port 3956. The
	 * caught exceptions skip to the failure toast.
	 */
	@SuppressLint("NewApi")
	private void connectReader(ProfileDraft connectInfo)
	{
		this.connectInfo = connectInfo;
		
		try
		{
			// Looking up a host name here can touch the network, which is why
			// NetworkOnMainThreadException is caught below.
			InetAddress addr = InetAddress.getByName(connectInfo.readerIp);
			if (connectSocket == null)
			{
                connectSocket = service.createChannel(localAddress, 3957);
                if (connectSocket == null)
                {
                    Toast.makeText(this, String.format(getString(R.string.FailToConnectBarCodeReaderFormat), connectInfo.readerIp), Toast.LENGTH_LONG).show();
                    return;
                }
                connectSocket.start(this);
			}
			
			byte[] data = null;
			if (this.connectInfo.password == null)
			{
				Logger.log(false, this, "mPassword == null ==> mConnectReaderInfo.mName = " + this.connectInfo.readerName);
			    data = Packet.buildMultiDataPacket(Packet.PTD_CONNECT, 
			    		0,
			    		Packet.PTD_CONNECT, 
			    		new long[] { 1234 },
			    		new long[] { 1 },
			    		new long[] { 0 },
			    		new long[] { 0 }
			    		);
			}
			else
			{
				Logger.log(false, this, "mPassword != null ==> mConnectReaderInfo.mName = " + this.connectInfo.readerName + "/mEditReaderName = " + editReaderName);
				 
			    // The password must parse as a decimal integer, because it is sent as the password
			    // field. Without a password, the fixed value 1234 is sent, and the third field is 0
			    // instead of 1.
			    data = Packet.buildMultiDataPacket(Packet.PTD_CONNECT, 
			    		0,
			    		Packet.PTD_CONNECT, 
			    		new long[] { Integer.parseInt(this.connectInfo.password) },
			    		new long[] { 1 },
			    		new long[] { 1 },
			    		new long[] { 0 }
			    		);
			}
			
			// First step of the timeout chain: the probe after 1500 ms, which in turn schedules
			// the error 3500 ms later.
			if (handler != null)
			{
				Message msg = Message.obtain();
				msg.what = MSG_TIMEOUT_PROBE;
				msg.obj = connectInfo.readerIp;
				handler.sendMessageDelayed(msg, MSG_CONNECT_PROBE_TIMEOUT_MS);
			}
			
			handler.sendEmptyMessage(MSG_PROGRESS_ON);
			setTouchLockVisible(true);
			connectedAddress = connectInfo.readerIp;
			// Sent last, so a fast reply finds the probe timer and the address already set.
			connectSocket.send(false, data, addr, 3956, null);
			// Returning here keeps the failure toast for the exception paths only.
			return;
		}
		catch (NetworkOnMainThreadException e)
		{
			e.printStackTrace();
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}

		Toast.makeText(this, String.format(getString(R.string.FailToConnectBarCodeReaderFormat), connectInfo.readerIp), Toast.LENGTH_LONG).show();
	}
	
	public static String getBroadcastAddress(Context context)
    {
        String ip = null;

        WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        if (wifiManager == null)
        {
            return null;
        }

        DhcpInfo info = wifiManager.getDhcpInfo();
        if (info == null)
        {
            return null;
        }

        int broadcast = (info.ipAddress & info.netmask) | ~info.netmask;
        byte[] quads = new byte[4];

        for (int k = 0; k < 4; k++)
        {
            // The low byte goes into quads[0], putting the octets in the order getByAddress
            // expects.
            quads[k] = (byte)((broadcast >> k * 8) & 0xFF);
        }

        try
        {
            // getByAddress with four raw bytes does no lookup; its toString is "/a.b.c.d" and the
            // slash is removed.
            ip = InetAddress.getByAddress(quads).toString().replaceAll("/", "");
        }
        catch (UnknownHostException e)
        {
            e.printStackTrace();
            ip = null;
        }

        return ip;
    }

	
	/**
	 * Runs when the connect packet got no reply: sends a connection check to the reader's port
	 * 3956 if the connect channel is still open, then schedules the connect error 3500 ms later. A
	 * denial or acceptance received in the meantime removes that error message.
	 */
	private void probeReader(String addr)
	{
		try
		{
			if (addr != null && addr.length() > 0)
			{
				InetAddress iNetAddr = InetAddress.getByName(addr);
				
				if (connectSocket != null)
				{
				    byte[] data = Packet.buildCommand(Packet.PTD_CONNECT_CHECK);
	                connectSocket.send(false, data, iNetAddr, 3956, null);
				}
			}
		}
		catch (UnknownHostException e)
		{
			e.printStackTrace();
		}
		
		// The error is scheduled even when the address is empty or cannot be resolved, so a stuck
		// attempt always ends in a toast and clears the lock.
		if (handler != null)
		{
			Message msg = Message.obtain();
			msg.what = MSG_CONNECT_READER_ERROR;
			msg.obj = addr;
			handler.sendMessageDelayed(msg, MSG_PROBE_TO_ERROR_TIMEOUT_MS);
			
		}
	}
}
