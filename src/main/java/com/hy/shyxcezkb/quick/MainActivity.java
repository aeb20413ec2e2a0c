package com.hy.shyxcezkb.quick;

import android.app.Activity;

// Stand-in for the game's main screen, which this project does not hold; PrivacyActivity opens it.
public class MainActivity extends Activity {
}
