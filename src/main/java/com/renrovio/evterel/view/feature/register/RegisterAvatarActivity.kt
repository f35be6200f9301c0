/*
 * Lets a new user choose an avatar from the camera or the gallery, then hands the user and the
 * chosen bitmap on to the interests screen. The user arrives as a JSON extra and is parsed once in
 * onCreate. Both picker results go through Glide, which decodes the URI to a Bitmap, shows it in
 * avatarImage and stores it in bitMapAvatar. For the camera, takeImage first creates a cache file,
 * exposes it through a FileProvider URI and keeps that URI in latestTmpUri, so the result callback
 * can load the file the camera wrote. Skip and Next both call register, whether or not an image
 * was picked.
 */
package com.renrovio.evterel.view.feature.register

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Bundle
import android.widget.TextView

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.widget.AppCompatButton
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.renrovio.evterel.R
import com.renrovio.evterel.common.view.BasicActivity
import com.renrovio.evterel.models.NewUserVO

import de.hdodenhof.circleimageview.CircleImageView

import java.io.File

class RegisterAvatarActivity : BasicActivity() {

    /**
     * TakePicture reports only success or failure, so the result callback reads the target file's
     * URI from here; takeImage must set it before launching.
     */
    private var latestTmpUri: Uri? = null
    private lateinit var newUserVO : NewUserVO
    /**
     * Null until an image has finished loading, so skipping or pressing Next early forwards null.
     */
    var bitMapAvatar: Bitmap? = null


    /**
     * Launchers are registered as field initializers because registerForActivityResult must be
     * called before the activity reaches STARTED.
     */
    private val takeImageResult = registerForActivityResult(ActivityResultContracts.TakePicture()) { isSuccess ->
        if (isSuccess) {

            latestTmpUri?.let { uri ->
                Glide.with(this)
                    .asBitmap()
                    .load(uri)
                    .into(object : CustomTarget<Bitmap>() {
                        override fun onResourceReady(
                            resource: Bitmap,
                            transition: Transition<in Bitmap>?
                        ) {
                            // The decoded bitmap is shown and kept in bitMapAvatar, which register()
                            // passes on to the interests screen.
                            findViewById<CircleImageView>(R.id.avatarImage).setImageBitmap(resource)
                            bitMapAvatar = resource
                        }

                        // The bitmap stays referenced by bitMapAvatar and the view, so nothing is
                        // released here.
                        override fun onLoadCleared(placeholder: Drawable?) {
                        }
                    })
            }
        }
    }

    /**
     * GetContent returns a null URI when the user backs out without choosing, and then the current
     * avatar is left unchanged.
     */
    private val selectImageFromGalleryResult = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) {
            // Glide decodes the content URI in the background and delivers the bitmap to the
            // target on the main thread, where the view can be updated.
            Glide.with(this)
                .asBitmap()
                .load(uri)
                .into(object : CustomTarget<Bitmap>() {
                    override fun onResourceReady(
                        resource: Bitmap,
                        transition: Transition<in Bitmap>?
                    ) {
                        findViewById<CircleImageView>(R.id.avatarImage).setImageBitmap(resource)
                        bitMapAvatar = resource
                    }

                    override fun onLoadCleared(placeholder: Drawable?) {
                    }
                })
        }
    }


    companion object {
        private const val KEY_NEW_USER = "keyNewUser"

        /**
         * The user is sent as a JSON string under KEY_NEW_USER, and onCreate parses it back with
         * Gson.
         */
        fun open(context: Context, newUser: NewUserVO) {
            val intent =
                Intent(context, RegisterAvatarActivity::class.java).putExtra(KEY_NEW_USER, Gson().toJson(newUser))
            context.startActivity(intent)
        }

    }




    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_register_avatar)

        // A missing extra falls back to "{}", which Gson turns into a NewUserVO with unset fields
        // instead of failing.
        val newUserJson = intent?.extras?.getString(KEY_NEW_USER) ?: "{}"

        val gson = Gson()
        this.newUserVO = gson.fromJson(newUserJson, NewUserVO::class.java)

        setEvents()
    }

    /**
     * Must run after setContentView, because every listener here is attached to a view found in
     * that layout.
     */
    fun setEvents(){

        findViewById<TextView>(R.id.skipAvatar).setOnClickListener {
            register()
        }

        findViewById<AppCompatButton>(R.id.next_avatar_btn).setOnClickListener {
            register()
        }

        findViewById<CircleImageView>(R.id.avatarImage).setOnClickListener {
            // A new bottom sheet is built on each tap of the avatar, so its listeners are attached
            // again each time.
            val sheetDialog = BottomSheetDialog(this, R.style.SheetDialog)
            sheetDialog.setContentView(R.layout.camera_gallery_selector)
            val layoutCamera = sheetDialog.findViewById<ConstraintLayout>(R.id.layout_camera)
            val layoutGallery = sheetDialog.findViewById<ConstraintLayout>(R.id.layout_gallery)

            sheetDialog.show()

            // The dialog's findViewById can return null, so the listeners are attached with safe
            // calls.
            layoutCamera?.setOnClickListener {
                takeImage()
                sheetDialog.hide()
            }
            layoutGallery?.setOnClickListener {
               pickImageGallery()
                sheetDialog.hide()
            }
        }
    }

    private fun takeImage() {
        // launchWhenStarted holds the launch until the activity is at least STARTED, the state in
        // which the launcher may be started.
        lifecycleScope.launchWhenStarted {
            getTmpFileUri().let { uri ->
                latestTmpUri = uri
                takeImageResult.launch(uri)
            }
        }
    }

    private fun getTmpFileUri(): Uri {
        // createTempFile gives a unique name in cacheDir, such as tmp_image_file followed by
        // random digits and .png.
        val tmpFile = File.createTempFile("tmp_image_file", ".png", cacheDir).apply {
            createNewFile()
            deleteOnExit()
        }

        return FileProvider.getUriForFile(applicationContext, "com.renrovio.evterel.provider", tmpFile)
    }

    private fun register(){
        RegisterInterestsActivity.open(this, newUserVO, bitMapAvatar)
    }


    private fun pickImageGallery(){
        // The MIME filter restricts the picker to any image type.
        selectImageFromGalleryResult.launch("image/*")
    }
}
