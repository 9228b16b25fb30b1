// Stand-in for the view properties that the Kotlin Android Extensions plugin (not available with
// this Kotlin) generated for layout activity_tasks: each looks its view up by id.
package kotlinx.android.synthetic.main.activity_tasks

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import de.antennemv.extra.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.actionBarTitle: TextView get() = findViewById(R.id.actionBarTitle)
