// Stand-in for appcompat-v7's AppCompatActivity (served only as an AAR with resources that Maven can't
// put on a class path): the app uses it only as a base activity.
package android.support.v7.app;

import android.app.Activity;

public class AppCompatActivity extends Activity {
}
