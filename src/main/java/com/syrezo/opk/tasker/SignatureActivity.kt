/*
 * Captures a signature on a blank drawing view and returns it to the caller. The launching intent
 * supplies the field id and list-item flag under FIELD_ID and IS_LIST_ITEM. Tapping check persists
 * the drawing and stores it as a signature file in BaseActivity's list-item or plain-field map. It
 * then sets RESULT_OK with the file path and finishes.
 */
package com.syrezo.opk.tasker

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.WindowInsets
import android.view.WindowManager

import androidx.appcompat.app.AppCompatActivity

import com.syrezo.opk.tasker.component.DrawingView
import com.syrezo.opk.tasker.databinding.ActivitySignatureBinding
import com.syrezo.opk.tasker.model.OPKFile

/**
 * Intent extra keys that the caller sets when it launches this activity.
 */
const val FIELD_ID = "fieldId"
const val IS_LIST_ITEM = "isListItem"

class SignatureActivity : AppCompatActivity() {
    lateinit var binding: ActivitySignatureBinding

    lateinit var drawingView: DrawingView
    private var fieldId = 0
    private var isListItem = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySignatureBinding.inflate(layoutInflater)

        // A missing field id reads as 0, and a missing flag means the signature belongs to a plain
        // field.
        fieldId = intent.getIntExtra(FIELD_ID, 0)
        isListItem = intent.getBooleanExtra(IS_LIST_ITEM, false)

        drawingView = binding.signature

        binding.check.setOnClickListener {

            val selectedImage = drawingView.persistImage(this)

            // Uses the same storage rule as the picture drawing screen: list items get the int id
            // as key, and other fields get its string form.
            if (isListItem) {
                BaseActivity.listItemdata.put(fieldId, OPKFile(OPKFile.Type.SIGNATURE, selectedImage))
            } else {
                BaseActivity.data.put(fieldId.toString(), OPKFile(OPKFile.Type.SIGNATURE, selectedImage))
            }

            // Prepare result
            val resultIntent = Intent()
            resultIntent.putExtra(FILE_PATH, selectedImage.path)
            setResult(RESULT_OK, resultIntent)
            finish()
        }
        setContentView(binding.root)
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
