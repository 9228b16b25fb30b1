// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of layout
// activity_tasks (the compiler plugin is no longer served), so TasksActivity keeps its import.
package kotlinx.android.synthetic.main.activity_tasks

import android.app.Activity
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import de.antennemv.extra.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.actionBarTitle: TextView get() = findViewById(R.id.actionBarTitle)
