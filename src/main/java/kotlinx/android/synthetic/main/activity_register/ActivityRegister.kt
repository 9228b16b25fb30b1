// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of layout
// activity_register (the compiler plugin is no longer served), so RegisterActivity keeps its import.
package kotlinx.android.synthetic.main.activity_register

import android.app.Activity
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import de.antennemv.extra.R

val Activity.toolbar: Toolbar get() = findViewById(R.id.toolbar)
val Activity.actionBarTitle: TextView get() = findViewById(R.id.actionBarTitle)
val Activity.progress_bar_intro: ProgressBar get() = findViewById(R.id.progress_bar_intro)
