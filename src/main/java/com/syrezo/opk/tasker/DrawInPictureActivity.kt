/*
 * Lets the user draw over an existing picture and hands the result back to the caller. onCreate
 * reads the field id, list-item flag and image path from the launching intent, sets the picture as
 * the drawing view's background, and wires the colour and reset buttons. The check button persists
 * the drawing and records it as a signature file in one of BaseActivity's shared maps. It then
 * returns the file's path under FILE_PATH and finishes.
 */
package com.syrezo.opk.tasker

import android.content.Intent
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager
import android.widget.ImageView

import androidx.appcompat.app.AppCompatActivity

import com.syrezo.opk.tasker.component.DrawingView
import com.syrezo.opk.tasker.databinding.ActivityDrawInPictureBinding
import com.syrezo.opk.tasker.model.OPKFile

/**
 * Result-intent key under which both drawing activities return the saved image's path.
 */
const val FILE_PATH = "path"

class DrawInPictureActivity : AppCompatActivity() {
    private lateinit var binding: ActivityDrawInPictureBinding

    lateinit var drawingView: DrawingView
    private var path: String? = ""
    private var fieldId = 0
    private var isListItem = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityDrawInPictureBinding.inflate(layoutInflater)

        // When an extra is missing, the field id falls back to 0 and the field is treated as not
        // being a list item.
        fieldId = intent.getIntExtra("fieldId", 0)
        isListItem = intent.getBooleanExtra("isListItem", false)

        path = intent.getStringExtra("path")
        drawingView = binding.signature
        val picture: Drawable? = Drawable.createFromPath(path)
        drawingView.setBackgroundDrawable(picture)
        drawingView.setScaleType(ImageView.ScaleType.CENTER_CROP)
        drawingView.setAdjustViewBounds(true)

        binding.btnRed.setOnClickListener {
            drawingView.changeColor(resources.getColor(R.color.red))
        }
        binding.btnYellow.setOnClickListener {
            drawingView.changeColor(resources.getColor(R.color.yellow))
        }
        binding.reset.setOnClickListener {
            drawingView.clearCanvas()
        }

        binding.check.setOnClickListener {
            val selectedImage = drawingView.persistImage(this)

            // List-item fields are keyed by the int id and other fields by its decimal string, so
            // id 7 is stored under key "7".
            if (isListItem) {
                BaseActivity.listItemdata.put(fieldId, OPKFile(OPKFile.Type.SIGNATURE, selectedImage))
            } else {
                BaseActivity.data.put(fieldId.toString(), OPKFile(OPKFile.Type.SIGNATURE, selectedImage))
            }

            val resultIntent = Intent()
            resultIntent.putExtra(FILE_PATH, selectedImage.path)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
        setContentView(binding.root)
        // Android 11 and later hide the status bar through the insets controller, and older
        // versions use the fullscreen window flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            window.insetsController?.hide(WindowInsets.Type.statusBars())
        } else {
            @Suppress("DEPRECATION")
            window.setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        }
    }
}
