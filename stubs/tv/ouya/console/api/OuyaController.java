// Stand-in for the OUYA SDK's controller API (device): keeps buttons and axes from the events handed to it. See README.
package tv.ouya.console.api;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

public class OuyaController {

	public static final int AXIS_LS_X = MotionEvent.AXIS_X;
	public static final int AXIS_LS_Y = MotionEvent.AXIS_Y;
	public static final int AXIS_RS_X = MotionEvent.AXIS_Z;
	public static final int AXIS_RS_Y = MotionEvent.AXIS_RZ;

	public static final int BUTTON_O = KeyEvent.KEYCODE_BUTTON_A;
	public static final int BUTTON_U = KeyEvent.KEYCODE_BUTTON_X;
	public static final int BUTTON_Y = KeyEvent.KEYCODE_BUTTON_Y;
	public static final int BUTTON_A = KeyEvent.KEYCODE_BUTTON_B;
	public static final int BUTTON_L1 = KeyEvent.KEYCODE_BUTTON_L1;
	public static final int BUTTON_R1 = KeyEvent.KEYCODE_BUTTON_R1;
	public static final int BUTTON_MENU = KeyEvent.KEYCODE_MENU;

	private static final int[] AXES = { AXIS_LS_X, AXIS_LS_Y, AXIS_RS_X, AXIS_RS_Y };

	/**
	 * Controllers in the order their devices were first seen: the index is the player number.
	 * The list lives as long as the process, as the device's controllers do.
	 */
	private static final List<OuyaController> controllers = new ArrayList<OuyaController>();

	private final int deviceId;
	private final SparseBooleanArray buttons = new SparseBooleanArray();
	private final float[] axes = new float[AXES.length];

	private OuyaController(int deviceId) {
		this.deviceId = deviceId;
	}

	/**
	 * Controllers are known from the events handed over, so there is nothing to set up.
	 */
	public static void init(Context context) {
	}

	public static OuyaController getControllerByPlayer(int playerNum) {
		return playerNum >= 0 && playerNum < controllers.size() ? controllers.get(playerNum) : null;
	}

	public static boolean onKeyDown(int keyCode, KeyEvent event) {
		return setButton(keyCode, event, true);
	}

	public static boolean onKeyUp(int keyCode, KeyEvent event) {
		return setButton(keyCode, event, false);
	}

	/**
	 * Keeps the stick positions of a joystick event. Other events are not handled.
	 */
	public static boolean onGenericMotionEvent(MotionEvent event) {
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) == 0) {
			return false;
		}
		OuyaController controller = getControllerByDevice(event.getDeviceId());
		for (int i = 0; i < AXES.length; i++) {
			controller.axes[i] = event.getAxisValue(AXES[i]);
		}
		return true;
	}

	public boolean getButton(int button) {
		return buttons.get(button);
	}

	public float getAxisValue(int axis) {
		for (int i = 0; i < AXES.length; i++) {
			if (AXES[i] == axis) {
				return axes[i];
			}
		}
		// Any other axis, the triggers included, always reads 0 in this stub; the OUYA SDK also
		// reports its trigger axes.
		return 0;
	}

	/**
	 * Only controller buttons (gamepad buttons and the menu button) are handled.
	 */
	private static boolean setButton(int keyCode, KeyEvent event, boolean pressed) {
		if (!KeyEvent.isGamepadButton(keyCode) && keyCode != BUTTON_MENU) {
			return false;
		}
		getControllerByDevice(event.getDeviceId()).buttons.put(keyCode, pressed);
		return true;
	}

	private static OuyaController getControllerByDevice(int deviceId) {
		for (OuyaController controller : controllers) {
			if (controller.deviceId == deviceId) {
				return controller;
			}
		}
		OuyaController controller = new OuyaController(deviceId);
		controllers.add(controller);
		return controller;
	}
}
