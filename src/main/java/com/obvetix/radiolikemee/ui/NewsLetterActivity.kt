/*
 * Shows a consent screen whose image, headline, HTML body and button labels come from a catalog
 * loaded in onCreate. Accept and decline share one click handler. The handler shows a progress
 * card, blocks both buttons and sends the consent choice. When the update request answers, the
 * callback restores the views and closes the activity. The back press is overridden with an empty
 * body.
 */
package com.obvetix.radiolikemee.ui

import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.cardview.widget.CardView
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.Catalog
import com.obvetix.regiocastapi.model.user.ContentRequest
import com.obvetix.regiocastapi.model.user.ContentResponse
import com.obvetix.regiocastapi.model.user.Consent
import com.obvetix.regiocastapi.model.user.RequestError
import com.obvetix.ui_controls.controls.ColorOverrideTextView
import com.obvetix.ui_controls.controls.fonts.CustomButton
import de.antennemv.extra.R

class NewsLetterActivity : AppCompatActivity(), View.OnClickListener {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_news_letter)

        findViewById<CustomButton>(R.id.buttonDecline).setOnClickListener(this)
        findViewById<CustomButton>(R.id.buttonAccept).setOnClickListener(this)

        val configuration = baseContext.resources.configuration
        // Screen width in dp, read once here and handed to the image loader inside the success
        // callback.
        val displayWidth = configuration.screenWidthDp

        ApiManager.obtain(this).loadCatalog(object : ResponseCallback<Catalog> {

            // Fills every view from the catalog; until this runs, the views show whatever the
            // layout inflated.
            override fun onSuccess(result: Catalog, error: ApiError?) {
                ImageLoader.getInstance().loadImage(
                    this@NewsLetterActivity,
                    findViewById<ImageView>(R.id.ivNewsLetter),
                    result.image.url,
                    false,
                    displayWidth
                )
                findViewById<ColorOverrideTextView>(R.id.tvHeadline).text = result.headline
                // The body is HTML, so it goes through applyHtml to get styled text and tappable
                // links.
                findViewById<ColorOverrideTextView>(R.id.tvBody).applyHtml(result.body)
                findViewById<CustomButton>(R.id.buttonDecline).text = result.declineButtonText
                with(findViewById<CustomButton>(R.id.buttonAccept)) {
                    text = result.acceptButtonText
                }
            }

            override fun onError(errorCode: Int, message: String) {
            }

            override fun onFailure(reason: String?) {
            }
        })
    }

    /**
     * Renders HTML into the view. From API 24 (N) it uses the overload that takes a mode, with
     * legacy mode. Older devices only have the single-argument form.
     */
    private fun TextView.applyHtml(source: String) {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            text = Html.fromHtml(source, Html.FROM_HTML_MODE_LEGACY)
        } else {
            text = Html.fromHtml(source)
        }

        val method = movementMethod

        // Any other movement method is replaced, because link spans only react to taps under
        // LinkMovementMethod. An existing LinkMovementMethod is kept as is.
        if (method == null || method !is LinkMovementMethod) {
            movementMethod = LinkMovementMethod.getInstance()
        }
    }

    override fun onClick(v: View?) {
        // The progress card is shown and both buttons are made unclickable before the request
        // starts, so a second tap cannot send another consent update while one is pending.
        findViewById<CardView>(R.id.cvProgressContainer).visibility =
            View.VISIBLE
        findViewById<CustomButton>(R.id.buttonAccept).isClickable = false
        findViewById<CustomButton>(R.id.buttonDecline).isClickable = false

        val id = v?.id

        if (id != null && (id == findViewById<CustomButton>(R.id.buttonAccept).id || id == findViewById<CustomButton>(
                R.id.buttonDecline
            ).id)
        ) {
            // The consent flag is true only when the tapped view is the accept button. Tapping
            // decline sends Consent(false).
            ApiService.obtain(this)
                .updateUserPreferences(v!!.context, ContentRequest(consent = Consent(id == findViewById<CustomButton>(R.id.buttonAccept).id)), object :
                        ApiService.Callback<ContentResponse> {

                        // Result and error are not inspected. On any outcome the progress card is
                        // hidden, the buttons are re-enabled and the activity finishes.
                        override fun onResult(result: ContentResponse?, error: RequestError?) {
                            findViewById<CardView>(R.id.cvProgressContainer).visibility = View.GONE
                            findViewById<CustomButton>(R.id.buttonAccept).isClickable = true
                            findViewById<CustomButton>(R.id.buttonDecline).isClickable = true
                            finish()
                        }
                    })
        }
    }

    override fun onBackPressed() {} // Disable back button
}
