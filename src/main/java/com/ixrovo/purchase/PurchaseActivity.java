/*
 * Declares an Activity subclass with no behaviour of its own.
 */
package com.ixrovo.purchase;

import android.app.Activity;

public class PurchaseActivity extends Activity {
}
