package tools;

import android.transition.Fade;

/**
 * Fades the drawer's views in when they appear and out when they disappear.
 */
public class FadeTransition extends Fade {
}
