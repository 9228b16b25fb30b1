// Stand-in for the view properties that the Kotlin Android Extensions plugin (not available with
// this Kotlin) generated for layout activity_register: each looks its view up by id.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import de.antennemv.extra.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.actionBarTitle: TextView get() = findViewById(R.id.actionBarTitle)
val Activity.progress_bar_intro: View? get() = findViewById(R.id.progress_bar_intro)
