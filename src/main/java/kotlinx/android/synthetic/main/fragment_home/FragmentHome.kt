// Hand-written stand-in for the Kotlin Android Extensions synthetic properties of layout
// fragment_home (the compiler plugin is no longer served), so HomeFragment keeps its import.
package kotlinx.android.synthetic.main.fragment_home

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import de.antennemv.extra.R

val Fragment.recycler_view_home: RecyclerView get() = requireView().findViewById(R.id.recycler_view_home)
