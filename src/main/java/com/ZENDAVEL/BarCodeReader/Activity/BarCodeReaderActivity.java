/*
 * Drives one barcode reader over UDP, from connecting and triggering shots through to
 * disconnecting and closing the screen. init loads the reader config and may open an ImageStore,
 * then binds DuplexUDPDatagramService. Handler message 0 runs connectReader, which opens the
 * control channel, sends the start-up commands and enters mode 1. Incoming datagrams reach
 * onReceived, which splits them into packets and passes each to a handleDtp method; those methods
 * post numbered messages that dispatchMessage applies to the UI and to state. The shot loop runs
 * startOneShot, then the image or result arrives, then endOneShot, which starts the next shot and
 * applies any pendingMode. currentMode and pendingMode together decide every transition, including
 * the exit through mode 11.
 */
package com.ZENDAVEL.BarCodeReader.Activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Message;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.ZENDAVEL.BarCodeReader.R;
import com.ZENDAVEL.BarCodeReader.Service.DatagramListener;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPChannel;
import com.ZENDAVEL.BarCodeReader.Service.DuplexUDPDatagramService;
import com.ZENDAVEL.BarCodeReader.Service.SendOptions;
import com.ZENDAVEL.BarCodeReader.imagestore.DecodeResultInfo;
import com.ZENDAVEL.BarCodeReader.imagestore.DeviceStatus;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageBuffer;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageHeader;
import com.ZENDAVEL.BarCodeReader.imagestore.ImageStore;
import com.ZENDAVEL.BarCodeReader.imagestore.Packet;
import com.ZENDAVEL.BarCodeReader.imagestore.ReaderConfig;
import com.ZENDAVEL.BarCodeReader.imagestore.StoreListener;
import com.ZENDAVEL.BarCodeReader.progress.WaitDialog;
import com.ZENDAVEL.common.log.Logger;

import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;

public class BarCodeReaderActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, SeekBar.OnSeekBarChangeListener, DatagramListener, StoreListener {

	/**
	 * Header control buttons, wired once in init.
	 */
	private static final int[] controlButtonIds = {
			R.id.IDRELATIVE_LOCK_TOUCH_SCREEN, R.id.IDIV_BACKWARD,
			R.id.IDIV_LIVE, R.id.IDIV_SETTING_TO_SERVER_ISSUE };

	/**
	 * Main footer buttons, wired in init and wired again whenever setOneShotImageMode puts the
	 * normal footer back for mode 1.
	 */
	private static final int[] footerButtonIds = { R.id.IDIV_TRAINING,
			R.id.IDIV_DECODE_SERIAL, R.id.IDIV_DECODE_ONCE, R.id.IDIV_SETTINGS };

	/**
	 * Settings footer buttons, wired when mode 5 installs the settings footer layout.
	 */
	private static final int[] settingsButtonIds = { R.id.IDIV_SETTINGS_AUTO,
			R.id.IDIV_SETTINGS_BRIGHTNESS, R.id.IDIV_SETTINGS_EXPOSURE_TIME,
			R.id.IDIV_SETTINGS_GAIN, R.id.IDIV_SETTINGS_DECODE_TIME };

	/**
	 * Used only for logging; startOneShotBarcodeAndImage logs it and then increments it.
	 */
	private int oneShotCount = 0;

	private AlertDialog settingsDialog = null;

	/**
	 * The four octet flags and portValid are reset and then recomputed from the stored server text
	 * each time showServerSettingsDialog opens. The first octet counts as valid in 1..223 and the
	 * other three in 0..255.
	 */
	private boolean firstOctetValid = false;

	private boolean secondOctetValid = false;

	private boolean thirdOctetValid = false;

	private boolean fourthOctetValid = false;

	/**
	 * Valid when the stored port text is in 1..65535.
	 */
	private boolean portValid = false;

	/**
	 * Set to true when the server settings dialog is built; it is package-private so other classes
	 * in the package can read it.
	 */
	boolean settingsDialogOpen = false;

	/**
	 * When this is null, init returns false and sets up nothing else.
	 */
	private ReaderConfig readerConfig = null;

	/**
	 * Created in init only when readerConfig is non-null, which is why most methods null-check it
	 * before posting.
	 */
	ActivityHandler messageHandler = null;

	private ScanHistoryAdapter resultAdapter = null;

	/**
	 * Must be set before message 0 runs connectReader, which calls createChannel on it.
	 */
	DuplexUDPDatagramService udpService = null;

	/**
	 * Every outgoing command goes through this channel. sendCommandFull sends nothing while it is
	 * null, and deinit closes it.
	 */
	private DuplexUDPChannel controlSocket = null;

	/**
	 * Local Wi-Fi address, passed together with port 3957 to createChannel.
	 */
	private InetAddress serverAddress = null;

	/**
	 * Reader address; sendCommandFull sends every command to it on port 3956.
	 */
	private InetAddress deviceAddress = null;

	/**
	 * Image format reported by command acks. A BMP value doubles the retry delay in startOneShot.
	 */
	private int imageFormat = 0;

	/**
	 * Assembles one image from the info, data and end packets. An info packet replaces it, and an
	 * abort or end packet closes it and clears it.
	 */
	private ImageBuffer imageBuffer = null;

	/**
	 * Modes, as set by the buttons: 1 base view, 2 single decode, 3 serial decode, 5 settings, 6
	 * auto detect, 7 to 10 the sliders, 11 finishing.
	 */
	private int currentMode = 0;

	/**
	 * 0 means nothing is pending. Any other value is applied when the running shot ends, in
	 * endOneShot, or when auto detection stops, in messages 7 and 12. A value of 11 means an exit
	 * has been requested.
	 */
	private int pendingMode = 0;

	/**
	 * Filled from a connect ack or a firmware status packet. The slider handlers write the values
	 * they send back into it so that a reopened slider shows them.
	 */
	DeviceStatus deviceStatus = null;

	/**
	 * Decides whether the exit path sends a settings save before the disconnect.
	 */
	private boolean settingsChanged = false;

	/**
	 * Options of the last send, recorded in onSendStart. resetExtraSendData clears them and wakes
	 * their sending thread.
	 */
	private SendOptions extraSendData = null;

	private WaitDialog loadingIndicator = null;

	/**
	 * Only while this is true may dispatchMessage and the ack handlers dismiss the loading
	 * indicator. onBackwardClicked clears it, so the indicator stays up during the exit.
	 */
	private boolean progressEnabled = true;

	/**
	 * Set by the first press of the training button. While it is set and live mode is on, each
	 * shot also sends the training commands; message 6 clears it.
	 */
	private boolean trainingActive = false;

	/**
	 * Reader-side training state, taken from the connect ack and from training results.
	 */
	private boolean trainingModeEnabled = false;

	/**
	 * Set with every trigger. The first algorithm result after it is used only when
	 * oneShotImageMode is 0, and is dropped otherwise.
	 */
	private boolean oneShotPending = false;

	/**
	 * True from the start of auto detection until message 7 or 12 ends it. While it is set,
	 * switchMode stops detection instead of changing mode.
	 */
	private boolean autoDetecting = false;

	/**
	 * Starts as true. Footer buttons act only while it is on, and deinit stores the final value in
	 * the reader settings.
	 */
	private boolean liveModeEnabled = true;

	/**
	 * Keeps startOneShot from triggering again until endOneShot clears it.
	 */
	private boolean oneShotActive = false;

	/**
	 * Image mode last sent for shots: 0 for barcode and image, 1 for image only. -1 forces the
	 * next startOneShot to send the image mode again.
	 */
	private int oneShotImageMode = -1;

	/**
	 * Created only when image recording is configured. Its scan-complete callback then binds the
	 * UDP service.
	 */
	private ImageStore imageStore = null;

	/** Set once the UDP service is bound, so deinit unbinds only a bound service. */
	private boolean serviceBound = false;

	/**
	 * Runs CountdownTask every second while a mode change waits for auto detection to stop.
	 * Messages 7 and 12 and deinit cancel it.
	 */
	Timer autoDetectTimer = null;

	/**
	 * The dialog watchers and listeners are created once, and the same instances are attached to
	 * each newly inflated dialog.
	 */
	public TextWatcher octet2Watcher = new IpAddressWatcher(this);

	public TextWatcher octet3Watcher = new IpAddressRangeWatcher(this);

	public TextWatcher octet4Watcher = new IpAddressTextWatcher(this);

	private TextWatcher octet1Watcher = new IpFirstOctetWatcher(this);

	private TextWatcher portWatcher = new PortWatcher(this);

	/**
	 * Attached to the first switch of the server settings dialog.
	 */
	private CompoundButton.OnCheckedChangeListener dhcpSwitchListener = new ToggleCheckedListener(
			this);

	private CompoundButton.OnCheckedChangeListener switchListener = new OptionCheckedListener(this);

	private CompoundButton.OnCheckedChangeListener switchListener2 = new SecondOptionCheckedListener(this);

	/**
	 * Attached to the image mode spinner of the server settings dialog.
	 */
	private AdapterView.OnItemSelectedListener imageModeListener = new ImageModeSelectedListener(
			this);

	/**
	 * Bitmap currently shown. Message 4 recycles it only after the new one has been set on the
	 * view.
	 */
	private Bitmap barcodeBitmap = null;

	/**
	 * Bound in init or in onStoreChanged, and unbound in deinit only when serviceBound is true.
	 */
	private ServiceConnection serviceConnection = new BarCodeServiceConnection(this);

	/**
	 * Sets up the screen and starts the connection. It returns false when the reader has no
	 * config. The intent status bytes are parsed before the layouts are set.
	 */
	@Override
	protected boolean init() {
		super.init();
		Logger.log(false, this, "Activity init()");
		loadingIndicator = new WaitDialog(this);
		readerConfig = reader.getReaderConfig();
		if (readerConfig != null) {
			messageHandler = new ActivityHandler(this);
			Intent intent = getIntent();
			if (intent != null) {
				// The status bytes go through the normal receive path with a null channel and
				// address, so the source address falls back to readerConfig.readerIpAddress.
				// messageHandler must already exist at this point because the handlers post to it.
				byte[] status = intent.getByteArrayExtra("KeyReaderStatus");
				if (status != null) {
					this.onReceived(null, null, status, status.length);
				}
			}
			setLayouts(R.layout.main_barcode_reader,
					R.layout.header_barcode_reader,
					R.layout.footer_barcode_reader);
			setHeaderBarTitle(readerConfig.readerName);
			this.initResultList();
			this.setClickListeners(controlButtonIds);
			this.setClickListeners(footerButtonIds);
			final int maxRecordImageCount = reader.getMaxRecImage();
			final int recordingImagePath = reader.getRecImagePath();
			// With image recording on, binding the UDP service waits until onStoreChanged
			// reports ACT_SCAN_COMPLETE.
			if (maxRecordImageCount > 0) {
				this.imageStore = new ImageStore(this,
						readerConfig.readerName, maxRecordImageCount,
						recordingImagePath, this);
			} else {
				/* Start-up Bind Service (UDP Service)*/
				this.serviceBound = this.bindService(new Intent(this, DuplexUDPDatagramService.class),
						this.serviceConnection, Context.BIND_AUTO_CREATE);
			}
			// Message 10 shows the loading indicator, and message 11 from connectReader dismisses
			// it once the connection is made.
			this.messageHandler.sendEmptyMessage(10);
			this.setTouchLockVisible(true);
			return true;
		}
		return false;
	}

	@Override
	protected void deinit() {
		// Teardown for the connection, the service and the timer.
		super.deinit();
		Logger.log(false, this, "Activity deinit()");
		if (messageHandler != null) {
			// Removes the pending retry message 8 and the forced finish message 9 so that neither
			// runs after teardown.
			messageHandler.removeMessages(8);
			messageHandler.removeMessages(9);
		}
		if (controlSocket != null) {
			controlSocket.close();
		}
		if (this.serviceBound) {
			unbindService(this.serviceConnection);
		}
		if (this.autoDetectTimer != null) {
			this.autoDetectTimer.cancel();
		}
		// Saves the live mode the user left the screen in and commits the reader settings.
		reader.setLiveMode(this.liveModeEnabled);
		reader.commit();
		if (this.imageStore != null) {
			this.imageStore.close();
		}
		if (this.loadingIndicator != null) {
			this.loadingIndicator.dismiss();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		Logger.log(false, this, "onPause()");
		// Leaving the foreground starts the same exit as the backward button, including message 9,
		// which finishes the activity after 10 seconds at most.
		this.onBackwardClicked();
	}

	@Override
	public void onBackPressed() {
		// Back first leaves a sub-mode: modes 3 and 5 return to 1, and the slider and auto modes 6
		// to 10 return to 5. onBackwardClicked returns true on every path, so otherwise the
		// activity closes through its message flow rather than through super.onBackPressed.
		switch (this.currentMode) {
		case 3:
		case 5:
			this.switchMode(1);
			break;
		case 6:
		case 7:
		case 8:
		case 9:
		case 10:
			this.switchMode(5);
			break;
		default:
			if (!this.onBackwardClicked()) {
				super.onBackPressed();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		Logger.log(false, this, "onClick");
		// Every footer and settings button is ignored while live mode is off.
		switch (v.getId()) {
		case R.id.IDIV_BACKWARD:
			this.onBackwardClicked();
			break;
		case R.id.IDIV_TRAINING:
			if (this.liveModeEnabled) {
				this.onTrainingButtonClicked();
			}
			break;
		case R.id.IDIV_DECODE_SERIAL:
			if (this.liveModeEnabled) {
				this.onDecodeSerialClicked();
			}
			break;
		case R.id.IDIV_DECODE_ONCE:
			if (this.liveModeEnabled) {
				this.onDecodeOnceClicked();
			}
			break;
		case R.id.IDIV_SETTINGS:
			if (this.liveModeEnabled) {
				this.onSettingsClicked();
			}
			break;
		case R.id.IDIV_SETTINGS_AUTO:
			if (this.liveModeEnabled) {
				this.onSettingsAutoClicked();
			}
			break;
		case R.id.IDIV_SETTINGS_BRIGHTNESS:
			if (this.liveModeEnabled) {
				this.onBrightnessClicked();
			}
			break;
		case R.id.IDIV_SETTINGS_EXPOSURE_TIME:
			if (this.liveModeEnabled) {
				this.onExposureClicked();
			}
			break;
		case R.id.IDIV_SETTINGS_GAIN:
			if (this.liveModeEnabled) {
				this.onGainClicked();
			}
			break;
		case R.id.IDIV_SETTINGS_DECODE_TIME:
			if (this.liveModeEnabled) {
				this.onDecodeTimeClicked();
			}
			break;
		case R.id.IDIV_LIVE:
			// The live toggle is refused during auto detection, under administration state 1, and
			// in serial mode 3.
			if (!this.autoDetecting && (reader.getReaderConfig().administrationState != 1) &&
					(this.currentMode != 3)) {
				this.onLiveButtonClicked();
			}
			break;
		case R.id.IDIV_SETTING_TO_SERVER_ISSUE:
			// The server settings dialog always opens; under administration state 1 its fields are
			// disabled.
			this.showServerSettingsDialog();
			break;
		default:
			break;
		}
	}

	/**
	 * Handles the backward button: aborts auto detection or prepares to finish.
	 */
	private boolean onBackwardClicked() {
		// pendingMode 11 is set first, so any shot that ends from now on leads into
		// prepareToFinish.
		Logger.log(false, this, "onBtnClickedBackward");
		this.pendingMode = 11;
		this.progressEnabled = false;
		if (this.messageHandler != null) {
			this.messageHandler.sendEmptyMessage(10);
			// Message 9 finishes the activity after 10 seconds even if the reader never
			// acknowledges the disconnect. deinit removes it again.
			this.messageHandler.sendEmptyMessageDelayed(9, 10000L);
		}
		// During auto detection the exit waits for the stop. Message 7 or 12 then sees pendingMode
		// 11 and calls prepareToFinish.
		if (this.autoDetecting) {
			this.sendCommandSimple(288, 0);
		} else {
			// Modes 2, 3 and 6 to 10, and modes 1 and 5 with live mode on, return here and leave
			// the exit to the shot loop. There, endOneShot promotes pendingMode 11 to currentMode
			// and calls prepareToFinish.
			switch (this.currentMode) {
			case 1:
			case 5:
				if (this.liveModeEnabled) {
					return true;
				}
				break;
			case 2:
			case 3:
			case 6:
			case 7:
			case 8:
			case 9:
			case 10:
				return true;
			default:
				break;
			}
			// No shot loop is running in any other mode, so the exit starts at once.
			this.currentMode = 11;
			this.prepareToFinish();
		}
		return true;
	}

	/**
	 * Click Mean to Set Device Network and Reader status settings
	 */
	@SuppressLint("NewApi") private void showServerSettingsDialog() {
		// Builds a new dialog on every call. All validity flags are cleared first and then
		// recomputed from the stored values.
		Logger.log(false, this, "onBtnClickedSettingServerParam");
		this.settingsDialog = null;
		this.firstOctetValid = this.secondOctetValid = this.thirdOctetValid = this.fourthOctetValid = this.portValid = false;
		this.settingsDialogOpen = true;
		final LayoutInflater inflater = LayoutInflater.from(this);
		final View view = inflater.inflate(
				R.layout.dialog_edit_enternet_server_contianer, null);
		if (view != null) {
			// Under administration state 1 every input is shown disabled, read-only.
			boolean editable = reader.getAdministrationState() != 1;
			if (!editable) {
				final TextView titleView1 = (TextView) view
						.findViewById(R.id.IDTV_INPUT_TITLE_0);
				final TextView titleView2 = (TextView) view
						.findViewById(R.id.IDTV_INPUT_TITLE_1);
				final TextView titleView3 = (TextView) view
						.findViewById(R.id.IDTV_INPUT_TITLE_2);
				titleView1.setEnabled(false);
				titleView2.setEnabled(false);
				titleView3.setEnabled(false);
			}
			Switch switchView = (Switch) view.findViewById(R.id.IDSW_INPUT_0);
			if (switchView != null) {
				final boolean state = reader.getServerSwitch0();
				switchView.setChecked(state);
			}
			if (switchView != null) {
				switchView.setOnCheckedChangeListener(this.dhcpSwitchListener);
			}
			if (!editable) {
				switchView.setEnabled(false);
			}

			String sIPAddr = reader.getServerText0();
			// The stored texts are parsed with Integer.parseInt, so non-numeric stored text throws
			// NumberFormatException. The text is still shown in the field regardless of its
			// validity flag.
			if (!sIPAddr.equals("") && Integer.parseInt(sIPAddr) <= 223
					&& Integer.parseInt(sIPAddr) > 0) {
				this.firstOctetValid = true;
			}
			String sIPAddr2 = reader.getServerText1();
			if (!sIPAddr2.equals("") && Integer.parseInt(sIPAddr2) <= 255
					&& Integer.parseInt(sIPAddr2) >= 0) {
				this.secondOctetValid = true;
			}
			String sIPAddr3 = reader.getServerText2();
			if (!sIPAddr3.equals("") && Integer.parseInt(sIPAddr3) <= 255
					&& Integer.parseInt(sIPAddr3) >= 0) {
				this.thirdOctetValid = true;
			}

			String sIPAddr4 = reader.getServerText3();
			if (!sIPAddr4.equals("") && Integer.parseInt(sIPAddr4) <= 255
					&& Integer.parseInt(sIPAddr4) >= 0) {
				this.fourthOctetValid = true;
			}

			String sPort = reader.getServerText4();
			if (!sPort.equals("") && Integer.parseInt(sPort) <= 65535
					&& Integer.parseInt(sPort) > 0) {
				this.portValid = true;
			}

			EditText textView = (EditText) view.findViewById(R.id.IDET_INPUT_0);
			if (textView != null) {
				textView.setText(sIPAddr);
			}
			if (textView != null) {
				textView.addTextChangedListener(this.octet1Watcher);
			}
			if (!editable) {
				textView.setEnabled(false);
			}
			EditText textView2 = (EditText) view.findViewById(R.id.IDET_INPUT_1);
			if (textView2 != null) {
				textView2.setText(sIPAddr2);
			}
			if (textView2 != null) {
				textView2.addTextChangedListener(this.octet2Watcher);
			}
			if (!editable) {
				textView2.setEnabled(false);
			}
			EditText textView3 = (EditText) view.findViewById(R.id.IDET_INPUT_2);
			if (textView3 != null) {
				textView3.setText(sIPAddr3);
			}
			if (textView3 != null) {
				textView3.addTextChangedListener(this.octet3Watcher);
			}
			if (!editable) {
				textView3.setEnabled(false);
			}
			EditText textView4 = (EditText) view.findViewById(R.id.IDET_INPUT_3);
			if (textView4 != null) {
				textView4.setText(sIPAddr4);
			}
			if (textView4 != null) {
				textView4.addTextChangedListener(this.octet4Watcher);
			}
			if (!editable) {
				textView4.setEnabled(false);
			}
			EditText textView5 = (EditText) view.findViewById(R.id.IDET_INPUT_4);
			if (textView5 != null) {
				textView5.setText(sPort);
			}
			if (textView5 != null) {
				textView5.addTextChangedListener(this.portWatcher);
			}
			if (!editable) {
				textView5.setEnabled(false);
			}
			final Button okButton = (Button) view
					.findViewById(R.id.IDButton_INPUT_0);
			if (okButton != null) {
				okButton.setVisibility(View.VISIBLE);
			}
			if (!editable) {
				okButton.setEnabled(false);
			}
			// The OK button's listener receives all five input fields.
			okButton.setOnClickListener(new ConnectionSettingsClickListener(this, textView,
					textView2, textView3, textView4, textView5));
			switchView = (Switch) view.findViewById(R.id.IDSW_INPUT_1);
			if (switchView != null) {
				final boolean state2 = reader.getServerSwitch1();
				switchView.setChecked(state2);
			}
			if (switchView != null) {
				switchView.setOnCheckedChangeListener(this.switchListener);
			}
			if (!editable) {
				switchView.setEnabled(false);
			}
			switchView = (Switch) view.findViewById(R.id.IDSW_INPUT_2);
			if (switchView != null) {
				final boolean state3 = reader.getServerSwitch2();
				switchView.setChecked(state3);
			}
			if (switchView != null) {
				switchView.setOnCheckedChangeListener(this.switchListener2);
			}
			if (!editable) {
				switchView.setEnabled(false);
			}
			final Spinner spinner = (Spinner) view.findViewById(R.id.IDSP_INPUT_IMAGE_MODE);
			if (spinner != null) {
				final ArrayAdapter<CharSequence> adapter = ArrayAdapter
						.createFromResource(this, R.array.image_mode_array,
								android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// Selects the spinner entry whose value in image_mode_values_array equals the
				// saved image mode, and falls back to index 0 when no value matches.
				final int savedMode = reader.getImageMode();
				final int[] modeValues = this.getResources().getIntArray(
						R.array.image_mode_values_array);
				int defaultIndex = 0;
				for (int i = 0; i < modeValues.length; ++i) {
					if (savedMode != modeValues[i]) {
						continue;
					}
					defaultIndex = i;
					break;
				}
				spinner.setAdapter(adapter);
				spinner.setOnItemSelectedListener(this.imageModeListener);
				spinner.setSelection(defaultIndex);
			}
			if (!editable) {
				spinner.setEnabled(false);
			}
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setView(view);
			builder.setCancelable(true);
			final AlertDialog dialog = builder.create();
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
		}
	}

	private void onLiveButtonClicked() {
		Logger.log(false, this, "onBtnClickedLive");
		// Toggles live mode. applyLiveMode then sends the matching command and swaps the footer
		// icons.
		this.applyLiveMode(!this.liveModeEnabled);
	}

	private void onTrainingButtonClicked() {
		Logger.log(false, this, "onBtnClickedTraining");
		// While training is running or enabled, a press sends command 2561 with 0. Otherwise it
		// only marks training active, and the training commands go out with the next shot that
		// startOneShot triggers in live mode.
		if (this.trainingActive || this.trainingModeEnabled) {
			Logger.log(false, this, "onBtnClickedTraining mTraining || mTrainingModeEnabled");
			this.sendCommandSimple(2561, 0);
		} else {
			Logger.log(false, this, "onBtnClickedTraining else");
			this.trainingActive = true;
		}
		this.updateTrainingModeButton();
	}
	/**
	 * Click Serial Mean to Doing Continuous Shot
	 */
	private void onDecodeSerialClicked() {
		Logger.log(false, this, "onBtnClickedDecodeSerial");
		int mode;
		// Toggles serial decoding: mode 3 goes back to 1, and any other mode enters 3.
		if (currentMode == 3) {
			mode = 1;
		} else {
			mode = 3;
		}
		this.switchMode(mode);
	}
	/**
	 * Click Once Mean to Doing One Shot Scan
	 */
	private void onDecodeOnceClicked() {
		Logger.log(false, this, "onBtnClickedDecodeOnce");
		// After a successful decode in mode 2, handleDtpAlgorithmResult sets pendingMode 1, so a
		// single good read returns to mode 1. Failed reads keep the loop shooting.
		this.switchMode(2);
	}
	/**
	 * Click Setting Mean to Setting Init
	 */
	private void onSettingsClicked() {
		Logger.log(false, this, "onBtnClickedSettings");
		// Mode 5 swaps in the settings footer through setOneShotImageMode.
		this.switchMode(5);
	}
	/**
	 * Click Auto Mean to Auto Setting Init
	 */
	private void onSettingsAutoClicked() {
		Logger.log(false, this, "onBtnClickedSettingsAuto");
		Logger.log(false, this, "onBtnClickedSettingsAuto mCurMode = " + this.currentMode);
		int mode;
		// Toggles mode 6. Pressing again while detection runs calls switchMode(5), which stops the
		// detection.
		if (this.currentMode == 6) {
			mode = 5;
		} else {
			mode = 6;
		}
		this.switchMode(mode);
	}
	/**
	 * Click Brightness Mean to Light Setting Init
	 */
	private void onBrightnessClicked() {
		// Each slider mode goes through switchMode, which also calls showItemSettings to install
		// the slider footer.
		this.switchMode(7);
	}
	/**
	 * Click Exposure Mean to Capture Setting Init
	 */
	private void onExposureClicked() {
		this.switchMode(8);
	}

	private void onGainClicked() {
		this.switchMode(9);
	}
	/**
	 * Click DecodeTime Mean to Doing Timeout Setting Init
	 */
	private void onDecodeTimeClicked() {
		this.switchMode(10);
	}
	/**
	 * Set Training UI Change.
	 */
	private void updateTrainingModeButton() {
		Logger.log(false, this, "updateTrainingModeButton");
		// Under administration state 1 the icon is left as resetFooterIcons set it. Otherwise the
		// stop icon wins over the checked icon, which wins over the plain icon.
		if (reader.getReaderConfig().administrationState != 1) {
			final ImageView ivTraining = (ImageView) this.findViewById(R.id.IDIV_TRAINING);
			if (ivTraining != null) {
				final int id = this.trainingActive ? R.drawable.btn_footer_stop_training
						: (this.trainingModeEnabled ? R.drawable.btn_footer_training_checked
								: R.drawable.btn_footer_training);
				ivTraining.setImageResource(id);
			}
		}
	}

	/**
	 *  Rebuilds the Ethernet capability value with the given DHCP flag.
	 * @param ethernetCapability
	 * @param dhcp
	 * @return capability value
	 */
	public static long buildCapabilityValue(long ethernetCapability, boolean dhcp){
		// Rewrites bit 1 of the value to the dhcp flag through an 8-digit binary string. For
		// example, 0x00000005 becomes 00000101; with dhcp true this gives 00000111 = 7, and with
		// false it stays 00000101 = 5. Only the last two digits are touched, so longer strings
		// keep all their higher bits.
		Logger.log(false, null, "getEnternetCapabilityState = " + String.format("0x%08X",ethernetCapability));
		Logger.log(false, null, "getEnternetCapabilityState HexToBinary = " + BarCodeReaderActivity.hexToBinary(String.format("%08X",ethernetCapability)));

		final String sEthernetState = BarCodeReaderActivity.hexToBinary(String.format("%08X",ethernetCapability));

		if(dhcp){
			final String sDhcpState = sEthernetState.substring(0, sEthernetState.length() -2 )  + "1" + sEthernetState.substring(sEthernetState.length() -1 , sEthernetState.length() );
			return Long.parseLong(sDhcpState,2);

		}
		else{
			final String sNonDhcpState = sEthernetState.substring(0, sEthernetState.length() -2 ) + "0" + sEthernetState.substring(sEthernetState.length() -1 , sEthernetState.length() ) ;
			return Long.parseLong(sNonDhcpState,2);
		}

	}

	/**
	 * Formats progress / imageValue as a percentage with at most one decimal.
	 */
	private String formatPercentage(final int progress, final int imageValue) {
		// Takes progress as a share of imageValue. A nonzero tenths digit keeps one decimal: 101
		// of 200 gives 50.5 and "50.5%", while 100 of 200 gives tenths 0 and "50%".
		final float pVal = (((float) progress / imageValue) * 100);
		final int roundVal = ((int) (pVal * 10)) % 10;
		String ret;
		if (roundVal > 0) {
			ret = String.format("%.1f%%", pVal);
		} else {
			ret = String.format("%.0f%%", pVal);
		}
		return ret;
	}

	public static String hexToBinary(final String hex) {
		// BigInteger drops leading zeros, so "05" gives "101", which the padding turns into
		// "00000101". Results that are already 8 digits or longer are returned as they are.
		// Non-hex input throws NumberFormatException.
		final String binary = new BigInteger(hex, 16).toString(2);
		// Zero-pad to at least 8 digits without parsing the digits as a number
		return binary.length() >= 8 ? binary : String.format("%8s", binary).replace(' ', '0');
	}

	void dispatchMessage(final Message msg) {
		// Runs on messageHandler. This is where the receive handlers, the retry timer and the
		// buttons change UI and state in order.
		switch (msg.what) {
		// Message 0 opens the connection to the reader.
		case 0:
			this.connectReader();
			break;
		// Message 1 comes from a finished image and message 2 from a result. endOneShot accepts
		// each only for the matching oneShotImageMode.
		case 1:
		case 2:
			this.endOneShot(msg.what);
			break;
		case 3:
			this.switchMode(msg.arg1);
			break;
		// Message 4 displays a received bitmap, stamped with the time it is shown.
		case 4:
			if (msg.obj != null) {
				final ImageView imageView = (ImageView) this
						.findViewById(R.id.IDIV_BARCODE_IMAGE);
				if (imageView != null) {
					imageView.setImageBitmap((Bitmap) msg.obj);
					if (this.barcodeBitmap != null) {
						this.barcodeBitmap.recycle();
					}
					this.barcodeBitmap = (Bitmap) msg.obj;
				}
				final TextView textView = (TextView) this
						.findViewById(R.id.IDIV_BARCODE_IMAGE_DESC);
				if (textView != null) {
					final SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss");
					final Date date = new Date();
					textView.setText(dateFormat.format(date));
				}
			}
			break;
		// Message 5 adds a decode result; only arg1 0 is used.
		case 5:
			switch (msg.arg1) {
			case 0:
				final DecodeResult result = (DecodeResult) msg.obj;
				if (result != null) {
					this.resultAdapter.addItem(result);
				}
				break;
			default:
				break;
			}
			break;
		// Message 6 carries a training outcome: arg1 0 is a result, and arg1 1 is a timeout.
		case 6:
			if (this.progressEnabled && this.messageHandler != null) {
				this.loadingIndicator.dismiss();
			}
			switch (msg.arg1) {
			case 0:
				final DecodeResult result = (DecodeResult) msg.obj;
				if (result != null) {
					this.resultAdapter.addItem(result);
					if (result.success) {
						Toast.makeText(this, R.string.SuccToTrainingMode,
								Toast.LENGTH_LONG).show();
						this.trainingModeEnabled = true;
						break;
					}
					// A failed training result returns here, so trainingActive and oneShotActive
					// stay as they are and the icon is not refreshed.
					return;
				}
				break;
			// This is a training timeout. deviceStatus must already be set here, because
			// algTrainLength is read from it.
			case 1:
				if (this.trainingModeEnabled) {
					Toast.makeText(this, R.string.DisableTrainingMode,
							Toast.LENGTH_LONG).show();
				}
				this.trainingModeEnabled = false;
				this.sendCommandByType(1794);
				this.sendCommandSimple(1795, this.deviceStatus.algTrainLength);
				break;
			default:
				break;
			}
			this.trainingActive = false;
			this.oneShotActive = false;
			this.updateTrainingModeButton();
			break;
		// Message 7 ends auto detection with its result in arg1.
		case 7:
			if (this.autoDetectTimer != null) {
				this.autoDetectTimer.cancel();
				this.autoDetectTimer = null;
			}
			if (this.progressEnabled && this.messageHandler != null) {
				this.loadingIndicator.dismiss();
			}
			if (msg.arg1 == 1) {
				Toast.makeText(this, R.string.SuccToAutoDetect,
						Toast.LENGTH_LONG).show();
				// On success it asks for the firmware status, whose reply replaces deviceStatus
				// with the newly detected values.
				this.sendCommandByType(Packet.PTD_FIRMWARE_STATUS_GET);
			} else {
				Toast.makeText(this, R.string.FailToAutoDetect,
						Toast.LENGTH_LONG).show();
			}
			this.autoDetecting = false;
			this.oneShotActive = false;
			// Still in mode 6: a pending exit finishes, no pending mode falls back to settings
			// mode 5, and any other pending mode is entered.
			if (this.currentMode == 6) {
				switch (this.pendingMode) {
				case 11:
					this.currentMode = 11;
					this.prepareToFinish();
					return;
				case 0:
					this.pendingMode = 5;
					break;
				default:
					break;
				}
				this.switchMode(this.pendingMode);
			}
			break;
		// Message 8 is the retry timer, and arg1 is the image mode at the time it was armed. A
		// missing reply therefore ends the shot as if the image (mode 1) or the result (mode 0)
		// had arrived; -1 is ignored.
		case 8:
			if (msg.arg1 == 1) {
				this.endOneShot(1);
			} else if (msg.arg1 == 0) {
				this.endOneShot(2);
			}
			break;
		// Message 9 ends the screen and asks the caller to refresh its list.
		case 9:
			Logger.log(false, this, "BarCodeReaderActivity R.id.MSG_REFRESH_LIST");
			this.setResult(R.id.MSG_REFRESH_LIST, new Intent());
			this.finish();
			break;
		case 10:
			if (this.loadingIndicator != null) {
				this.loadingIndicator.show(false);
			}
			break;
		case 11:
			if (this.loadingIndicator != null) {
				this.loadingIndicator.dismiss();
			}
			break;
		// Message 12 with arg1 of 0 or less is treated like a failed detection, with a timeout
		// toast and the same mode handling as message 7. A positive arg1 is ignored.
		case 12:
			if (msg.arg1 <= 0) {
				if (this.autoDetectTimer != null) {
					this.autoDetectTimer.cancel();
					this.autoDetectTimer = null;
				}
				if (this.progressEnabled && this.messageHandler != null) {
					this.loadingIndicator.dismiss();
				}
				Toast.makeText(this, R.string.TimeoutToAutoDetect,
						Toast.LENGTH_LONG).show();
				this.autoDetecting = false;
				this.oneShotActive = false;
				if (this.currentMode == 6) {
					switch (this.pendingMode) {
					case 11:
						this.currentMode = 11;
						this.prepareToFinish();
						return;
					case 0:
						this.pendingMode = 5;
						break;
					default:
						break;
					}
					this.switchMode(this.pendingMode);
				}
			}
			break;
		default:
			break;
		}
	}

	private void handleDtpCommandAck(final String ipAddr, final ImageHeader header,
			final byte[] datagram, final int dataLength, final int dataOffset) {
		// header.virtual echoes the virtual value that was sent. Exact matches are checked first.
		// Other values are then split into a command in the low 16 bits and a parameter above
		// them.
		Logger.log(false, this, "doDTPCommandAck: Virtual=" + String.format("0x%X", header.virtual));
		switch ((int) header.virtual) {
		case Packet.PTD_TRIGGER_MODE:
			this.resetExtraSendData();
			if (this.progressEnabled) {
				this.loadingIndicator.dismiss();
			}
			// falls through
		case Packet.PTD_IMAGE_FORMAT_MODE:
			// Here the format is re-read from the stored reader setting rather than taken from the
			// ack.
			this.imageFormat = reader.getImageFormat();
			Logger.log(false, this, "mImageFormat = " + this.imageFormat);
			break;
		case 288:
			break;
		// A save ack during the exit runs prepareToFinish again. The first run cleared
		// settingsChanged, so this run sends the disconnect, whose ack posts message 9.
		case Packet.PTD_FIRMWARE_SETTING_SAVE:
			if (this.currentMode == 11) {
				this.prepareToFinish();
				return;
			}
			break;
		case Packet.PTD_DISCONNECT:
			this.handleDtpDisconnectAck(ipAddr, header, datagram,
					dataLength, dataOffset);
			break;
		default:
			switch ((int) (header.virtual & 0xFFFF)) {
			case Packet.PTD_TRIGGER_MODE:
				// The new mode comes from bits 16 to 23; for example, 3 in those bits sets
				// currentMode to 3.
				this.currentMode = (int) (header.virtual >> 16 & 0xFFL);
				Logger.log(false, this, "mCurMode=" + this.currentMode);
				this.resetExtraSendData();
				if (this.progressEnabled) {
					this.loadingIndicator.dismiss();
				}
				break;
			case Packet.PTD_IMAGE_MODE:
				// Acts on the parameter in bits 16 to 31 of an image mode ack.
				switch ((int) (header.virtual >> 16 & 0xFFFF)) {
				case 3:
					this.resetExtraSendData();
					break;
				case Packet.PTD_DISCONNECT:
					if (!this.settingsChanged) {
						this.sendCommandByType(Packet.PTD_DISCONNECT);
					} else {
						this.sendCommandSimple(Packet.PTD_FIRMWARE_SETTING_SAVE, 1);
					}
					break;
				default:
					break;
				}
				break;
			case Packet.PTD_IMAGE_FORMAT_MODE:
				// The format comes from bits 16 to 23 of the ack.
				this.imageFormat = (int) (header.virtual >> 16 & 0xFF);
				Logger.log(false, this, "mImageFormat = " + this.imageFormat);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void onSendStart(final DuplexUDPChannel channel,
			final SendOptions options) {
		Logger.log(false, this, "onUDPReceived: onDuplexUDPSendingBefore");
		// The options are kept so that a later trigger mode ack can reset them and wake their
		// sending thread through resetExtraSendData.
		this.extraSendData = options;
		if (this.extraSendData != null) {
			Logger.log(false, this, "mExtraSendData.mExtraData = " + String.format("0x%08X", ((Integer) this.extraSendData.data).intValue()));
		}
	}

	@Override
	public void onSendDone(final DuplexUDPChannel channel,
			final SendOptions options) {
		Logger.log(false, this, "onUDPReceived: onDuplexUDPSendingFinished");
	}
	
	@Override
	public void onReceived(final DuplexUDPChannel channel, final InetAddress addr,
			final byte[] datagram, final int datagramLength) {
		Logger.log(false, this, "onDuplexUDPReceived: length = " + datagramLength);
		String recvIPAddr;
		// InetAddress.toString puts a '/' before the address; removing it leaves the bare address.
		// A null address means init passed in the stored status bytes.
		if (addr != null) {
			recvIPAddr = addr.toString().replace("/", "");
		} else if (this.readerConfig != null) {
			recvIPAddr = this.readerConfig.readerIpAddress;
		} else {
			recvIPAddr = "";
		}
		Logger.log(false, this, "onDuplexUDPReceived: recvIPAddr 650 = " + recvIPAddr);
		// A datagram may carry several packets, each with a 12-byte header
		for (int dataOffset = 0; dataOffset < datagramLength;) {
			final ImageHeader header = Packet
					.parseReceivedPacket(datagram, datagramLength,
							dataOffset);
			// A packet that cannot be parsed ends processing of the rest of the datagram.
			if (header == null) {
				break;
			}
			// Rejects a payload that is negative or runs past datagramLength or the array. For
			// example, offset 0, datagramLength 20 and dataLength 9 stop here because 9 > 20 - 0 -
			// 12 = 8.
			if (header.dataLength < 0
					|| header.dataLength > datagramLength - dataOffset - 12
					|| dataOffset + 12 + header.dataLength > datagram.length) {
				Logger.log(false, this, "onDuplexUDPReceived: invalid payload length = " + header.dataLength);
				break;
			}
			Logger.log(false, this, "headerInfo.mCommandType = " + header.eventType);
			switch (header.eventType) {
			case 29188:
				this.handleDtpFirmwareStatus(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_ALGORITHM_RESULT:
				// Routes results: the first result after a trigger is used only in image mode 0.
				// Later results are used when live mode is off, or while auto detection runs.
				if (this.oneShotPending) {
					this.oneShotPending = false;
					if (this.oneShotImageMode == 0) {
						this.handleDtpAlgorithmResult(recvIPAddr, header, datagram,
								datagramLength, dataOffset);
					}
					break;
				}
				if (!this.liveModeEnabled) {
					this.handleDtpAlgorithmResult(recvIPAddr, header, datagram,
							datagramLength, dataOffset);
					break;
				}
				if (this.autoDetecting) {
					this.handleDtpAlgorithmResult(recvIPAddr, header, datagram,
							datagramLength, dataOffset);
				}
				break;
			case 30226:
				this.handleDtpActionStop(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_CONNECT_ACK:
				this.handleDtpConnectAck(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_COMMAND_ACK:
				this.handleDtpCommandAck(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_DISCONNECT_ACK:
				this.handleDtpDisconnectAck(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_IMAGE_INFO:
				this.handleDtpImageInfo(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_IMAGE_DATA:
				this.handleDtpImageData(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case Packet.DTP_IMAGE_END:
				this.handleDtpImageEnd(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case 30980:
				this.handleDtpImageAbort(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case 31042:
				this.handleDtpAutoDetectResult(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case 31233:
				Logger.log(false, this, "ReaderPackage.DTP_TRAIN R");
				this.handleDtpTrainResult(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			case 31234:
				Logger.log(false, this, "ReaderPackage.DTP_TRAIN T");
				this.handleDtpTrainTimeout(recvIPAddr, header, datagram,
						datagramLength, dataOffset);
				break;
			default:
				break;
			}
			// Each packet is a 12-byte header plus dataLength payload bytes, and dataLength is at
			// least 0 here, so the offset always moves forward. For example, offset 0 with
			// dataLength 8 moves to offset 20.
			dataOffset += header.dataLength + 12;
		}
	}

	/**
	 * Connects on message 0. Any failure shows a toast and finishes the activity.
	 */
	private void connectReader() {
		final String hostAddress = BarCodeReaderProfileListActivity.getWifiIpAddress(this);
		if (hostAddress != null) {
			try {
				this.serverAddress = InetAddress.getByName(hostAddress);
				this.deviceAddress = InetAddress
						.getByName(reader.getReaderConfig().readerIpAddress);
				
				// Opens the control channel on port 3957; start registers this activity as its
				// listener.
				controlSocket = this.udpService.createChannel(serverAddress, 3957);
				if (controlSocket != null && controlSocket.start(this)) {
					// A changed reader name is sent as its first 8 UTF-8 bytes, four per long with
					// the lowest byte first. "AB" gives data[0] = 0x4241. Longer names are cut at
					// 8 bytes, which can split a multi-byte character. The name is then saved.
					if (reader.isReaderNameChanged()) {
						try {
							byte[] textBuffer;
							if (this.readerConfig.readerName == null) {
								textBuffer = null;
							} else {
								textBuffer = this.readerConfig.readerName.getBytes("UTF-8");
							}
							if (textBuffer != null && textBuffer.length > 0) {
								long[] data = new long[2];
								if (textBuffer != null) {
									for (int i = 0; i < textBuffer.length
											&& i < 8; ++i) {
										data[i / 4] |= (textBuffer[i] & 0xffL) << i % 4 * 8;
									}
								}
								this.sendCommandWithData(Packet.PTD_FIRMWARE_DEVICE_NAME_CHANGE, data);
								this.sendCommandSimple(Packet.PTD_FIRMWARE_SETTING_SAVE, 1);
							}
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					// Start-up commands: exposure auto 0, then the stored image format, then
					// command 1809 with 50.
					this.sendCommandSimple(Packet.PTD_COMS_EXPOSURE_AUTO, 0);
					final int imageFormat = reader.getImageFormat();
					Logger.log(false, this, "set Image Format = " + imageFormat);
					this.sendCommandWithValue(Packet.PTD_IMAGE_FORMAT_MODE, Packet.PTD_IMAGE_FORMAT_MODE,
							imageFormat);
					this.updateTrainingModeButton();
					this.sendCommandSimple(1809, 50);
					// Mode 1 is set before applyLiveMode, so that in live mode the call starts the
					// image shot loop.
					this.currentMode = 1;
					if (reader.getReaderConfig().administrationState == 1) {
						this.applyLiveMode(false);
					} else {
						this.applyLiveMode(reader.isLiveMode());
					}
				} else {
					Toast.makeText(this,
							R.string.FailToCreateControlSocket, Toast.LENGTH_LONG).show();
					finish();
					return;
				}
			} catch (UnknownHostException e) {
				e.printStackTrace();
				Toast.makeText(this, R.string.FailToCreateControlSocket,
						Toast.LENGTH_LONG).show();
				finish();
				return;
			}
			// Message 11 dismisses the indicator that init showed with message 10.
			this.setTouchLockVisible(false);
			this.messageHandler.sendEmptyMessage(11);
		} else {
			Toast.makeText(this, R.string.FailToAccessWiFiIPAddr,
					Toast.LENGTH_LONG).show();
			finish();
		}
	}

	/**
	 * Sends command 276 with 1, the value applyLiveMode sends for live off, and restores the saved
	 * image mode. It then either disconnects or saves first; the save ack calls this method again,
	 * and that second call disconnects.
	 */
	private void prepareToFinish() {
		Logger.log(false, this, "readyToFinish");
		this.sendCommandSimple(276, 1);
		this.sendCommandWithValue(Packet.PTD_IMAGE_MODE, Packet.PTD_IMAGE_MODE,
				reader.getImageMode());
		if (!this.settingsChanged) {
			Logger.log(false, this, "readyToFinish: Disconnect");
			this.sendCommandByType(Packet.PTD_DISCONNECT);
		} else {
			Logger.log(false, this, "readyToFinish: Save Settings");
			this.sendCommandSimple(Packet.PTD_FIRMWARE_SETTING_SAVE, 1);
			this.settingsChanged = false;
		}
	}

	private void initAutoSettingsMode() {
		Logger.log(false, this, "========== init_MODE_SETTINGS_AUTO Start ==========");
		// Commands sent before detection starts: 2561 with 0, 1793, and image mode 0.
		// showItemSettings then sends 288 with 1.
		this.sendCommandSimple(2561, 0);
		this.sendCommandByType(1793);
		this.sendCommandSimple(Packet.PTD_IMAGE_MODE, 0);
		Logger.log(false, this, "========== init_MODE_SETTINGS_AUTO End ==========");
	}

	private void initResultList() {
		Logger.log(false, this, "initBarCodeResultList");
		this.resultAdapter = new ScanHistoryAdapter(this, this);
		final ListView listView = (ListView) this
				.findViewById(R.id.IDLV_BARCODE_RESULT);
		listView.setAdapter(this.resultAdapter);
	}

	private void startOneShotBarcodeAndImage() {
		Logger.log(false, this, "doOneShotToGetBarcodeAndImage = " + this.oneShotCount++);
		// Image mode 0 asks for barcode and image together; results then drive the loop through
		// message 2.
		this.startOneShot(0);
	}

	private void startOneShotImage() {
		Logger.log(false, this, "doOneShotToGetImage");
		// With live mode on, shots repeat in image-only mode 1. With it off, no trigger is sent;
		// image mode 0 is sent once, carried in bits 16 and up of the virtual value.
		if (this.liveModeEnabled) {
			this.startOneShot(1);
		} else if (!this.oneShotActive && this.oneShotImageMode != 0) {
			this.oneShotImageMode = 0;
			this.sendCommandWithValue(Packet.PTD_IMAGE_MODE,
					this.oneShotImageMode << 16 | Packet.PTD_IMAGE_MODE,
					this.oneShotImageMode);
		}
	}

	private void startOneShot(final int imageMode) {
		Logger.log(false, this, "doOneShot: imageMode = " + imageMode);
		// Skipped while a shot is running. A changed image mode is sent, with trigger mode 1,
		// before the trigger.
		if (!this.oneShotActive) {
			if (this.oneShotImageMode != imageMode) {
				this.oneShotImageMode = imageMode;
				this.sendCommandWithValue(Packet.PTD_IMAGE_MODE, Packet.PTD_IMAGE_MODE, imageMode);
				this.sendCommandSimple(Packet.PTD_TRIGGER_MODE, 1);
			}
			this.sendCommandSimple(Packet.PTD_TRIGGER, 1);
			// The training commands go out with each shot while training is marked active in live
			// mode.
			if (this.liveModeEnabled && this.trainingActive) {
				this.sendCommandByType(1793);
				this.sendCommandSimple(2561, 1);
			}
			this.oneShotPending = true;
			this.oneShotActive = true;
		}
		if (this.messageHandler != null) {
			this.messageHandler
					.removeMessages(8);
			// The retry timer is re-armed even when a shot is already running. It waits 1500 ms,
			// or 3000 ms when imageFormat is BMP.
			final int delay = 1500 * ((this.imageFormat == ImageBuffer.FMT_IMAGE_BMP) ? 2 : 1);
			Logger.log(false, this, "set Retry Timer");
			final Message msg = Message.obtain();
			msg.what = 8;
			msg.arg1 = this.oneShotImageMode;
			this.messageHandler.sendMessageDelayed(msg, delay);
		}
	}

	private void endOneShot(final int requestFrom) {
		Logger.log(false, this, "doEndToOneShot");
		// Auto detection in mode 6 stops the loop. After that the request must match the image
		// mode: 1 for image-only mode 1, 2 for barcode mode 0.
		if (this.currentMode == 6) {
			return;
		}
		switch (requestFrom) {
		case 1:
			if (this.oneShotImageMode != 1) {
				return;
			}
			break;
		case 2:
			if (this.oneShotImageMode != 0) {
				return;
			}
			break;
		default:
			return;
		}
		if (this.messageHandler != null) {
			this.messageHandler
					.removeMessages(8);
		}

		// A pending mode takes effect between shots. For example, currentMode 3 with pendingMode 1
		// becomes 1, and the next shot is image only.
		if (this.currentMode != 11
				&& this.pendingMode != 0) {
			this.currentMode = this.pendingMode;
			this.pendingMode = 0;
			if (this.progressEnabled && this.messageHandler != null) {
				this.messageHandler
						.sendEmptyMessage(11);
			}
		}

		this.oneShotActive = false;
		// Starts the next shot for the now-current mode, so the loop continues until the mode
		// becomes one without shots. Mode 11 ends the loop in prepareToFinish.
		switch (this.currentMode) {
		case 1:
		case 5:
			this.startOneShotImage();
			break;
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
			this.startOneShotBarcodeAndImage();
			break;
		case 11:
			this.prepareToFinish();
			break;
		default:
			break;
		}
	}

	private void applyLiveMode(final boolean enableLiveMode) {
		Logger.log(false, this, "doLiveModeChanged: enableLiveMode=" + enableLiveMode);
		this.liveModeEnabled = enableLiveMode;
		// In modes 1 and 5 the image loop is restarted; with live mode off this only sets image
		// mode 0.
		switch (this.currentMode) {
		case 1:
		case 5:
			this.startOneShotImage();
			break;
		default:
			break;
		}
		if (!this.liveModeEnabled) {
			this.sendCommandSimple(276, 1L);
			this.resetFooterIcons();
		} else {
			this.sendCommandSimple(276, 0L);
			this.setFooterNormalIcons();
		}
		final ImageView ivLive = (ImageView) this.findViewById(R.id.IDIV_LIVE);
		if (ivLive != null) {
			final int id = this.liveModeEnabled ? R.drawable.btn_stop_live
					: R.drawable.btn_live;
			ivLive.setImageResource(id);
		}
	}

	private void resetExtraSendData() {
		// Resets status to 0 and wakes the thread waiting on the options. notify must run while
		// holding that thread's monitor, or Java throws IllegalMonitorStateException.
		if (this.extraSendData != null) {
			Logger.log(false, this, "resetExtraSendData");
			this.extraSendData.status = 0;
			if (this.extraSendData.sendingThread != null) {
				synchronized (this.extraSendData.sendingThread) {
					this.extraSendData.sendingThread.notify();
				}
			}
			this.extraSendData = null;
		}
	}

	void sendSwitchStates(final boolean first, final boolean second) {
		// Maps the two switches to one value, a switch being on when its bit is clear (bit 0 the
		// first, bit 1 the second): both off gives 3, only first gives 2, only second gives 1,
		// and both on gives 0.
		this.sendCommandWithValue(2085, 2085L, !first && !second ? 3
				: !first && second ? 1 : first && !second ? 2 : 0);
	}

	private boolean sendCommandSimple(final int cmdType,
			final long virtual) {
		// The second argument becomes the single data value, and the packet's virtual field is
		// cmdType itself.
		return this.sendCommandWithValue(cmdType, cmdType, virtual);
	}

	boolean sendCommandWithValue(final int cmdType,
			final long virtual, final long value) {
		// Wraps the value in a one-element data array with sequence number 0.
		return this.sendCommandFull(cmdType, 0, virtual,
				new long[] { value });
	}

	boolean sendCommandWithData(final int cmdType,
			final long[] data) {
		return this.sendCommandFull(cmdType, 0, cmdType, data);
	}

	private boolean sendCommandByType(final int cmdType) {
		// Sends the command without any data.
		return this.sendCommandFull(cmdType, 0, cmdType, null);
	}

	private boolean sendCommandFull(final int cmdType, final int seqno,
			final long virtual, final long[] data) {
		boolean ret = false;
		// Under administration state 1 only disconnect and transfer acknowledgements are sent, so
		// image transfers and the exit still complete. The check formats the state in hex and
		// compares it with 1. It returns false when there is no channel, when the command is
		// blocked, or when no packet is built.
		if (this.controlSocket != null) {
			if (cmdType == Packet.PTD_DISCONNECT
					|| cmdType == Packet.PTD_TRANSMIT_RESEND
					|| cmdType == Packet.PTD_TRANSMIT_FINISH
					|| cmdType == Packet.PTD_TRANSMIT_IMAGE_INFO
					|| cmdType == Packet.PTD_TRANSMIT_RESULT_FINISH) {
				if (cmdType == Packet.PTD_DISCONNECT) {
					Logger.log(false, this, "sendCommandToBarCodeReader PTD_DISCONNECT!");
				} else {
					Logger.log(false, this, "sendCommandToBarCodeReader cmdType = " + cmdType);
				}
			} else if (Integer
					.parseInt(
							String.format("%X",
									this.readerConfig.administrationState)) == 1) {
				Logger.log(false, this,
						"sendCommandToBarCodeReader Off USB On!");
				return ret;
			}
			final byte[] datagram = Packet.buildDataPacket(
					cmdType, seqno, virtual, data);
			if (datagram != null) {
				final SendOptions options = new SendOptions(0, 0,
						1, cmdType);
				ret = this.controlSocket.send(false, datagram,
						this.deviceAddress,
						3956, options);
			}
		}
		return ret;
	}

	private void handleDtpConnectAck(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyConnectAck");
		// The payload runs from dataOffset + 12 up to its end offset; the same bounds are used for
		// every parse below.
		this.deviceStatus = Packet.parseReaderStatus(ipAddr,
				datagram, dataOffset + 12 + header.dataLength, dataOffset + 12);
		if (this.deviceStatus != null) {
			// An algTrainEnable of 2 reported by the reader means training mode is already on.
			this.trainingModeEnabled = (this.deviceStatus.algTrainEnable == 2L);
		}
	}

	private void handleDtpDisconnectAck(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPDisconnectAck");
		// The status in a disconnect ack is only logged. Message 9 is posted with or without a
		// status.
		if (header.dataLength > 0) {
			final DeviceStatus status = Packet
					.parseReaderStatus(ipAddr, datagram,
							dataOffset + 12 + header.dataLength, dataOffset + 12);
			Packet.logReaderStatus("DTP_DISCONNECT_ACK", status);
		}
		if (this.messageHandler != null) {
			this.messageHandler.sendEmptyMessage(9);
		}
	}

	private void handleDtpFirmwareStatus(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPFirmwareStatus");
		final DeviceStatus status = Packet.parseReaderStatus(ipAddr,
				datagram, dataOffset + 12 + header.dataLength, dataOffset + 12);
		// A status that cannot be parsed leaves the previous deviceStatus in place.
		if (status != null) {
			this.deviceStatus = status;
		}
	}

	private void handleDtpImageInfo(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPImageInfo");
		// Any partly received image is dropped before the new transfer starts.
		if (this.imageBuffer != null) {
			this.imageBuffer.close();
			this.imageBuffer = null;
		}
		this.imageBuffer = Packet.parseInfoBlock(datagram,
				dataOffset + 12 + header.dataLength, dataOffset + 12);
		if (this.imageBuffer != null) {
			// Under administration state 1 the image is always decoded as BMP, whatever
			// imageFormat holds.
			if(reader.getReaderConfig().administrationState == 1  ){
				this.imageBuffer.format = ImageBuffer.FMT_IMAGE_BMP;
			}
			else{
				this.imageBuffer.format = this.imageFormat;
			}
			// The info packet is acknowledged only when its image buffer could be parsed.
			this.sendCommandByType(Packet.PTD_TRANSMIT_IMAGE_INFO);
		}
	}

	private void handleDtpImageData(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPImageData: PageNum=" + header.dataIndex + ", ImageSize=" + header.dataLength);
		if (this.imageBuffer != null && header.dataLength > 0) {
			// Pages are stored by page number from header.dataIndex. Empty payloads are ignored.
			this.imageBuffer.addImageData(header.dataIndex, datagram,
					header.dataLength, dataOffset + 12);
		}
	}

	private void handleDtpImageAbort(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPImageAbort");
		if (this.imageBuffer != null) {
			this.imageBuffer.close();
			this.imageBuffer = null;
		}
	}

	private void handleDtpImageEnd(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPImageEnd");
		// Assembles the image unless an exit is in progress or no info packet started a buffer.
		if (this.currentMode != 11
				&& this.pendingMode != 11
				&& this.imageBuffer != null) {
			Logger.log(false, this, "PackageNum="
					+ this.imageBuffer.expectedPages + ", ImageSize="
					+ this.imageBuffer.byteLength + ", recv PageIndex="
					+ this.imageBuffer.pageIndex + ", recv ImageSize="
					+ this.imageBuffer.buffer.size());
			// Fewer bytes than announced asks for a resend from pageIndex. No message 1 is posted
			// then, and the retry timer armed in startOneShot covers a transfer that never
			// completes.
			if (this.imageBuffer.byteLength > this.imageBuffer.buffer
					.size()) {
				Logger.log(false, this, "PTD_TRANSMIT_RESEND");
				this.sendCommandSimple(Packet.PTD_TRANSMIT_RESEND,
						this.imageBuffer.pageIndex);
			} else {
				Logger.log(false, this, "PTD_TRANSMIT_FINISH");
				this.sendCommandByType(Packet.PTD_TRANSMIT_FINISH);
				// Only barcode-and-image shots (mode 0) are recorded.
				if (this.imageStore != null
						&& this.oneShotImageMode == 0) {
					this.imageStore.saveImage((int) this.imageBuffer.format,
							this.imageBuffer.toByteArray());
				}
				// The bitmap goes to message 4 for display. The buffer is closed afterwards and
				// message 1 then ends the shot.
				final Bitmap bitmap = this.imageBuffer.toBitmap();
				if (bitmap != null && this.messageHandler != null) {
					final Message msg = Message.obtain();
					msg.what = 4;
					msg.obj = bitmap;
					this.messageHandler.sendMessage(msg);
				}
				this.imageBuffer.close();
				this.imageBuffer = null;
				if (this.messageHandler != null) {
					this.messageHandler
							.sendEmptyMessage(1);
				}
			}
		} else {
			// During the exit the image is dropped, but the transfer is still finished and message
			// 1 posted, so the loop reaches prepareToFinish.
			if (this.imageBuffer != null) {
				this.imageBuffer.close();
				this.imageBuffer = null;
				this.sendCommandByType(Packet.PTD_TRANSMIT_FINISH);
			}
			if (this.messageHandler != null) {
				this.messageHandler
						.sendEmptyMessage(1);
			}
		}
	}

	private void handleDtpActionStop(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPActionStop");
		// A stop sent by the reader returns the screen to mode 1.
		this.switchMode(1);
	}

	
	/**
	 * Handles a decode result: posts it to the result list and
	 * acknowledges the transfer.
	 */
	private void handleDtpAlgorithmResult(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPAlgorithmResult");
		// Results that arrive during an exit are not parsed; only message 2 is posted so that the
		// loop can end.
		if (this.currentMode != 11
				&& this.pendingMode != 11) {
			if (header.dataLength > 0) {
				final DecodeResultInfo resultInfo = Packet
						.parseResultPacket(datagram, dataOffset + 12
								+ header.dataLength, dataOffset + 12);
				if (resultInfo != null) {
					final DecodeResult result = new DecodeResult(this);
					final SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss.S");
					final Date date = new Date();
					result.time = dateFormat.format(date);
					result.success = resultInfo.barcodeText != null;
					// With no barcode text, an errorCode of 4294967295 (all 32 bits set) selects
					// the timed-out message, and any other code selects the general failure
					// message.
					result.text = (resultInfo.barcodeText != null) ? resultInfo.barcodeText
							: ((resultInfo.errorCode == 4294967295L) ? this
									.getString(R.string.FailToDecodeTimedOut)
									: this.getString(R.string.FailToDecode));
					result.mode = this.currentMode;
					final Message msg = Message.obtain();
					msg.what = 5;
					msg.arg1 = 0;
					msg.obj = result;
					if (this.messageHandler != null) {
						this.messageHandler.sendMessage(msg);
					}
					// A successful single decode in mode 2 queues mode 1, so endOneShot leaves the
					// single-decode mode.
					if (resultInfo.barcodeText != null && this.currentMode == 2) {
						this.pendingMode = 1;
					}
				}
			}
			if (this.messageHandler != null) {
				// The result transfer is acknowledged and the shot ended only while messageHandler
				// exists.
				this.sendCommandByType(Packet.PTD_TRANSMIT_RESULT_FINISH);
				this.messageHandler
						.sendEmptyMessage(2);
			}
		} else {
			this.messageHandler
					.sendEmptyMessage(2);
		}
	}

	/**
	 * Handles a training result and posts it to the result list.
	 */
	private void handleDtpTrainResult(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPTrainResult");
		// Parsed the same way as a decode result, but posted as message 6, and no result-finish
		// acknowledgement is sent.
		if (this.currentMode != 11
				&& this.pendingMode != 11) {
			if (header.dataLength > 0) {
				final DecodeResultInfo resultInfo = Packet
						.parseResultPacket(datagram, dataOffset + 12
								+ header.dataLength, dataOffset + 12);
				if (resultInfo != null) {
					final DecodeResult result = new DecodeResult(this);
					final SimpleDateFormat dateFormat = new SimpleDateFormat(
							"yyyy/MM/dd HH:mm:ss.S");
					final Date date = new Date();
					result.time = dateFormat.format(date);
					result.success = resultInfo.barcodeText != null;
					result.text = (resultInfo.barcodeText != null) ? resultInfo.barcodeText
							: ((resultInfo.errorCode == 4294967295L) ? this
									.getString(R.string.FailToDecodeTimedOut)
									: this.getString(R.string.FailToDecode));
					result.mode = this.currentMode;
					final Message msg = Message.obtain();
					msg.what = 6;
					msg.arg1 = 0;
					msg.obj = result;
					if (this.messageHandler != null) {
						this.messageHandler.sendMessage(msg);
					}
				}
			}
			if (this.messageHandler != null) {
				this.messageHandler
						.sendEmptyMessage(2);
			}
		} else {
			this.messageHandler
					.sendEmptyMessage(2);
		}
	}

	private void handleDtpTrainTimeout(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPTrainTimeout");
		// A training timeout is posted as message 6 with arg1 1, which clears training mode and
		// sends commands 1794 and 1795.
		final Message msg = Message.obtain();
		msg.what = 6;
		msg.arg1 = 1;
		if (this.messageHandler != null) {
			this.messageHandler.sendMessage(msg);
		}
	}

	/**
	 * Handles the auto detection result; a result of 1 means the
	 * detected settings have to be saved.
	 */
	private void handleDtpAutoDetectResult(final String ipAddr,
			final ImageHeader header, final byte[] datagram,
			final int dataLength, final int dataOffset) {
		Logger.log(false, this, "notifyDTPAutoDetectResult");
		// A one-byte payload is read directly, and longer ones as an unsigned 32-bit value. An
		// empty payload posts no message 7. Only a value of 1 counts as success and marks the
		// settings for saving.
		if (header.dataLength > 0) {
			long value = 0L;
			switch (header.dataLength) {
			case 1:
				value = (datagram[dataOffset + 12] & 0xFF);
				break;
			default:
				value = Packet.readUInt32(datagram, dataOffset + 12
						+ header.dataLength, dataOffset + 12);
				break;
			}
			Logger.log(false, this, "notifyDTPAutoDetectResult: result = " + value);
			if (value == 1L) {
				this.settingsChanged = true;
			}
			if (this.messageHandler != null) {
				final Message msg = Message.obtain();
				msg.what = 7;
				msg.arg1 = (int) value;
				this.messageHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Normal icons for live mode. The training icon depends on the training state.
	 */
	private void setFooterNormalIcons() {
		updateTrainingModeButton();
		final ImageView ivSerialMode = (ImageView) this
				.findViewById(R.id.IDIV_DECODE_SERIAL);
		if (ivSerialMode != null) {
			ivSerialMode
					.setImageResource(R.drawable.btn_footer_decode_serial_n);
		}
		final ImageView ivDecodeOnce = (ImageView) this
				.findViewById(R.id.IDIV_DECODE_ONCE);
		if (ivDecodeOnce != null) {
			ivDecodeOnce.setImageResource(R.drawable.btn_footer_decode_once_n);
		}
		final ImageView ivSettings = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS);
		if (ivSettings != null) {
			ivSettings.setImageResource(R.drawable.btn_footer_settings_n);
		}
		final ImageView ivAuto = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_AUTO);
		if (ivAuto != null) {
			ivAuto.setImageResource(R.drawable.btn_footer_settings_auto_n);
		}
		final ImageView ivBrightness = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_BRIGHTNESS);
		if (ivBrightness != null) {
			ivBrightness
					.setImageResource(R.drawable.btn_footer_settings_brightness_n);
		}
		final ImageView ivExposureTime = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_EXPOSURE_TIME);
		if (ivExposureTime != null) {
			ivExposureTime
					.setImageResource(R.drawable.btn_footer_settings_exposure_n);
		}
		final ImageView ivGain = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_GAIN);
		if (ivGain != null) {
			ivGain.setImageResource(R.drawable.btn_footer_settings_gain_n);
		}
		final ImageView ivDecodeTime = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_DECODE_TIME);
		if (ivDecodeTime != null) {
			ivDecodeTime
					.setImageResource(R.drawable.btn_footer_settings_decode_time_n);
		}
	}

	/**
	 * Alternative footer icons used whenever live mode is off.
	 */
	private void resetFooterIcons() {
		final ImageView ivTraining = (ImageView) this
				.findViewById(R.id.IDIV_TRAINING);
		if (ivTraining != null) {
			ivTraining.setImageResource(R.drawable.btn_footer_training_n_1008);
		}
		final ImageView ivSerialMode = (ImageView) this
				.findViewById(R.id.IDIV_DECODE_SERIAL);
		if (ivSerialMode != null) {
			ivSerialMode.setImageResource(R.drawable.btn_footer_decode_serial_n_1008);
		}
		final ImageView ivDecodeOnce = (ImageView) this
				.findViewById(R.id.IDIV_DECODE_ONCE);
		if (ivDecodeOnce != null) {
			ivDecodeOnce.setImageResource(R.drawable.btn_footer_decode_once_n_1008);
		}
		final ImageView ivSettings = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS);
		if (ivSettings != null) {
			ivSettings.setImageResource(R.drawable.btn_footer_settings_n_1008);
		}
		final ImageView ivAuto = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_AUTO);
		if (ivAuto != null) {
			ivAuto.setImageResource(R.drawable.btn_footer_settings_auto_n_1008);
		}
		final ImageView ivBrightness = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_BRIGHTNESS);
		if (ivBrightness != null) {
			ivBrightness
					.setImageResource(R.drawable.btn_footer_settings_brightness_n_1008);
		}
		final ImageView ivExposureTime = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_EXPOSURE_TIME);
		if (ivExposureTime != null) {
			ivExposureTime
					.setImageResource(R.drawable.btn_footer_settings_exposure_n_1008);
		}
		final ImageView ivGain = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_GAIN);
		if (ivGain != null) {
			ivGain.setImageResource(R.drawable.btn_footer_settings_gain_n_1008);
		}
		final ImageView ivDecodeTime = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_DECODE_TIME);
		if (ivDecodeTime != null) {
			ivDecodeTime
					.setImageResource(R.drawable.btn_footer_settings_decode_time_n_1008);
		}
	}

	/**
	 * Clicks on list items have no effect.
	 */
	@Override
	public void onItemClick(final AdapterView adapterView, final View view,
			final int position, final long id) {
	}

	@Override
	public void onStopTrackingTouch(final SeekBar seekBar) {
		Logger.log(false, this, "onStopTrackingTouch");
		// Sends the slider value only when the slider is released. The value is progress plus
		// minValue; exposure progress 960 gives 40 + 960 = 1000.
		final SliderTag tag = (SliderTag) seekBar.getTag();
		if (tag != null) {
			tag.value = seekBar.getProgress() + tag.minValue;
			switch (tag.mode) {
			case 7:
				// Brightness sends 1281 with 1 before the value in 1282. Exposure first turns auto
				// exposure off.
				this.sendCommandSimple(1281, 1);
				this.sendCommandSimple(1282, tag.value);
				if (this.deviceStatus != null) {
					this.deviceStatus.illuminationValue = tag.value;
				}
				break;
			case 8:
				this.sendCommandSimple(Packet.PTD_COMS_EXPOSURE_AUTO, 0);
				this.sendCommandSimple(770, tag.value);
				if (this.deviceStatus != null) {
					this.deviceStatus.exposureValue = tag.value;
				}
				break;
			case 9:
				this.sendCommandSimple(772, tag.value);
				if (this.deviceStatus != null) {
					this.deviceStatus.exposureGain = tag.value;
				}
				break;
			case 10:
				this.sendCommandSimple(261, tag.value);
				if (this.deviceStatus != null) {
					this.deviceStatus.triggerDecodeTimeout = tag.value;
				}
				break;
			default:
				return;
			}
			// Any sent slider value makes the exit save settings before disconnecting; unknown
			// modes return without marking.
			this.settingsChanged = true;
		}
	}

	@Override
	public void onStartTrackingTouch(final SeekBar seekBar) {
		Logger.log(false, this, "onStartTrackingTouch");
	}

	@Override
	public void onProgressChanged(final SeekBar seekBar, final int progress,
			final boolean fromUser) {
		Logger.log(false, this, "onProgressChanged: progress=" + progress);
		// Only updates the shown value while dragging; nothing is sent. Brightness 150 is shown as
		// 150 of 200, "75%", and exposure 1000 as "1/1000 s".
		final SliderTag tag = (SliderTag) seekBar.getTag();
		if (tag != null) {
			tag.value = tag.minValue + progress;
			if (tag.valueView != null) {
				String valueText = String.valueOf(tag.value);
				switch (tag.mode) {
				case 7:
					valueText = this.formatPercentage(tag.value, 200);
					break;
				case 8:
					valueText = "1/" + String.valueOf(tag.value) + " s";
					break;
				case 10:
					valueText += " ms";
					break;
				default:
					break;
				}
				tag.valueView.setText(valueText);
			}
		}
	}

	private void showItemSettings(final int itemId) {
		int maxValue = 0;
		int minValue = 0;
		int titleStringId = 0;
		long currentValue = 0L;
		// Slider ranges: decode time 600..2000, brightness 1..200, exposure 40..10000, gain
		// 16..64. The starting value comes from deviceStatus when one is known.
		switch (itemId) {
		case 10: {
			maxValue = 2000;
			minValue = 600;
			titleStringId = R.string.DecodeTime;
			if (this.deviceStatus != null) {
				currentValue = this.deviceStatus.triggerDecodeTimeout;
			}
			break;
		}
		case 7: {
			minValue = 1;
			titleStringId = R.string.Brightness;
			maxValue = 200;
			if (this.deviceStatus != null) {
				currentValue = this.deviceStatus.illuminationValue;
			}
			break;
		}
		case 8: {
			maxValue = 10000;
			minValue = 40;
			titleStringId = R.string.Exposure;
			if (this.deviceStatus != null) {
				currentValue = this.deviceStatus.exposureValue;
			}
			break;
		}
		case 9: {
			maxValue = 64;
			minValue = 16;
			titleStringId = R.string.Gain;
			if (this.deviceStatus != null) {
				currentValue = this.deviceStatus.exposureGain;
			}
			break;
		}
		default:
			break;
		}
		switch (itemId) {
		case 6: {
			// Starts auto detection only if none is running. oneShotImageMode 0 makes the
			// detection results go through the pending-result routing in onReceived.
			if (!this.autoDetecting) {
				Logger.log(false, this, "1221 showItemSettings mode = " + "showItemSettings");
				this.initAutoSettingsMode();
				this.oneShotImageMode = 0;
				Toast.makeText(this, R.string.DoingToAutoDetect, Toast.LENGTH_LONG)
						.show();
				this.sendCommandSimple(288, 1);
				this.autoDetecting = true;
				this.settingsChanged = false;
			}
			break;
		}
		case 7:
		case 8:
		case 9:
		case 10: {
			this.addFooterBar(R.layout.footer_settings_slider);
			// An out-of-range starting value, such as a gain of 0 with no status, is clamped to
			// minValue, so the slider starts at progress 0.
			if (currentValue < minValue || currentValue > maxValue) {
				currentValue = minValue;
			}
			final TextView title = (TextView) this
					.findViewById(R.id.IDTV_SLIDER_TITLE);
			if (title != null) {
				String titleText = this.getString(titleStringId) +
						" (" + minValue + "~" + maxValue + ")";
				switch (itemId) {
				case 7:
					titleText = this.getString(titleStringId) + " ("
							+ this.formatPercentage(minValue, 200) + "~"
							+ this.formatPercentage(maxValue, 200) + ")";
					break;
				case 8:
					titleText = this.getString(titleStringId) + " ( 1/"
							+ minValue + "~" + " 1/" +  maxValue + " s)";
					break;
				case 10:
					titleText = this.getString(titleStringId) + " ("
							+ minValue + "~" + maxValue + " ms)";
					break;
				default:
					break;
				}
				title.setText(titleText);
			}
			final TextView value = (TextView) this
					.findViewById(R.id.IDTV_SLIDER_VALUE);
			if (value != null) {
				String valueText = String.valueOf(currentValue);
				switch (itemId) {
				case 7:
					valueText = this.formatPercentage((int) currentValue, 200);
					break;
				case 8:
					valueText = "1/" + String.valueOf(currentValue) + " s";
					break;
				case 10:
					valueText += " ms";
					break;
				default:
					break;
				}
				value.setText(valueText);
			}
			final SeekBar seekBar = (SeekBar) this.findViewById(R.id.IDSB_VALUE);
			// The seek bar counts from 0, so exposure gets max 10000 - 40 = 9960 and a value of
			// 1000 sits at progress 960.
			seekBar.setMax(maxValue - minValue);
			seekBar.setProgress((int) currentValue - minValue);
			seekBar.setOnSeekBarChangeListener(this);
			// The tag carries the mode, the bounds and the value view that the seek bar callbacks
			// read back.
			seekBar.setTag(new SliderTag(this, itemId, maxValue, minValue,
					(int) currentValue, value));
			break;
		}
		default:
			break;
		}
	}

	private void setOneShotImageMode(final int mode) {
		Logger.log(false, this, "doModeOneShotImage: mode" + mode);
		// From mode 0 or 6 with live mode on, an image shot is started, and the code then
		// continues into the direct mode change. Modes with a barcode loop defer the change to
		// endOneShot and show the indicator until then.
		switch (this.currentMode) {
		case 0:
		case 6:
			if (this.liveModeEnabled) {
				this.startOneShotImage();
			}
			// falls through
		case 1:
		case 5:
			this.currentMode = mode;
			this.pendingMode = 0;
			break;
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
			this.pendingMode = mode;
			this.progressEnabled = true;
			if (this.messageHandler != null) {
				this.messageHandler
						.sendEmptyMessage(10);
			}
			break;
		default:
			break;
		}
		// Swaps the footer: mode 1 restores the main buttons and mode 5 installs the settings
		// buttons.
		if (mode == 1) {
			this.addFooterBar(R.layout.footer_barcode_reader);
			this.setClickListeners(footerButtonIds);
		} else if (mode == 5) {
			this.addFooterBar(R.layout.footer_barcode_reader_settings);
			this.setClickListeners(settingsButtonIds);
		}
	}

	private void setOneShotBarcodeAndImageMode(final int mode) {
		Logger.log(false, this, "doModeOneShotBarcodeAndImage: mode" + mode);
		// With live mode on, modes 0, 1 and 5 already run the image loop, so the new mode waits in
		// pendingMode. With live mode off, the new mode is entered and triggered at once.
		switch (this.currentMode) {
		case 0:
		case 1:
		case 5:
			if (this.liveModeEnabled) {
				this.pendingMode = mode;
				break;
			}
			this.currentMode = mode;
			this.pendingMode = 0;
			this.startOneShotBarcodeAndImage();
			break;
		case 2:
		case 3:
		case 7:
		case 8:
		case 9:
		case 10:
			this.pendingMode = mode;
			break;
		case 6:
			this.currentMode = mode;
			this.pendingMode = 0;
			// Leaving auto detection resets oneShotImageMode to -1, so the next shot sends its
			// image mode again.
			this.oneShotImageMode = -1;
			this.startOneShotBarcodeAndImage();
			break;
		default:
			break;
		}
	}

	
	/**
	 * Switches the reader to the given mode; while auto detection runs
	 * the detection is aborted first and the mode is kept as pending.
	 */
	private void switchMode(int mode) {
		// While auto detection runs, any other mode is kept in pendingMode. Command 288 with 0 is
		// sent, and a countdown starts that ticks every second after the first second; message 7
		// or 12 later enters the pending mode.
		if (this.autoDetecting && mode != 6) {
			this.progressEnabled = true;
			if (this.messageHandler != null) {
				this.messageHandler
						.sendEmptyMessage(10);
			}
			this.pendingMode = mode;
			this.sendCommandSimple(288, 0);
			if (this.autoDetectTimer != null) {
				this.autoDetectTimer.cancel();
			}
			this.autoDetectTimer = new Timer();
			this.autoDetectTimer.schedule(new CountdownTask(this), 1000L, 1000L);
		}
		else {
			switch (mode) {
			case 1:
				// Returning to mode 1 sends the trigger command with 0 first.
				this.sendCommandSimple(Packet.PTD_TRIGGER, 0);
				this.setOneShotImageMode(mode);
				break;
			case 2:
			case 3:
				this.setOneShotBarcodeAndImageMode(mode);
				break;
			case 5:
				this.setOneShotImageMode(mode);
				break;
			case 6:
				this.currentMode = 6;
				this.pendingMode = 0;
				this.showItemSettings(mode);
				break;
			case 7:
			case 8:
			case 9:
			case 10:
				this.setOneShotBarcodeAndImageMode(mode);
				this.showItemSettings(mode);
				break;
			default:
				// Unknown modes return before the icons are refreshed.
				return;
			}
		}
		// Refreshes the serial, training and auto icons for the requested mode. The live-off icon
		// set overrides them.
		final ImageView ivSerialMode = (ImageView) this.findViewById(R.id.IDIV_DECODE_SERIAL);
		if (ivSerialMode != null) {
			final int id = (mode == 3) ? R.drawable.btn_footer_stop_decode_serial : R.drawable.btn_footer_decode_serial;
			ivSerialMode.setImageResource(id);
		}
		this.updateTrainingModeButton();
		final ImageView ivAutoSettings = (ImageView) this
				.findViewById(R.id.IDIV_SETTINGS_AUTO);
		if (ivAutoSettings != null) {
			final int id = this.autoDetecting ? R.drawable.btn_footer_settings_stop_auto
					: R.drawable.btn_footer_settings_auto;
			ivAutoSettings.setImageResource(id);
		}
		if (!this.liveModeEnabled) {
			this.resetFooterIcons();
		}
	}

	@Override
	public void onStoreChanged(final int action) {
		switch (action) {
		// The finished scan starts the UDP service that init held back while the image store
		// scanned.
		case StoreListener.ACT_SCAN_COMPLETE:
			this.serviceBound = this.bindService(new Intent(this, DuplexUDPDatagramService.class),
					this.serviceConnection, Context.BIND_AUTO_CREATE);
			break;
		default:
			break;
		}
	}

	final void showSpinnerError() {
		// The dialog ignores the back key but closes on a touch outside it.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(R.string.ErrorBarCodeReaderSpinnerINFO);
		builder.setNegativeButton("OK", new CancelDialogListener(this));
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	final void showRemoteStorageError() {
		// Same dialog behaviour as showSpinnerError, with a storage error message and a different
		// button listener.
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setCancelable(false);
		builder.setMessage(R.string.ErrorBarCodeReaderRemoteStorageINFO);
		builder.setNegativeButton("OK", new DismissDialogListener(this));
		final AlertDialog dialog = builder.create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}
}
