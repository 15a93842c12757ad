/*
 * Extension helpers that map file type names to numeric id strings, re-encode an image file as
 * JPEG, build a week label from seven date strings, and let an activity's system bars draw
 * transparently over its content.
 */
package com.syrezo.opk.tasker.utils

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import android.view.View
import android.view.WindowManager

import com.syrezo.opk.tasker.model.OPKFile

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.time.LocalDate

/**
 * Matches against enum constant names, so "IMAGE" gives "1", while lowercase "image" or any
 * unknown string gives "-1".
 */
fun String.fileTypeId(): String{


    return when (this){
        OPKFile.Type.IMAGE.name -> "1"
        OPKFile.Type.AUDIO.name -> "2"
        OPKFile.Type.VIDEO.name -> "3"
        OPKFile.Type.SIGNATURE.name -> "4"

        else -> "-1"
    }

}

/**
 * Decodes the file, re-encodes it in memory as JPEG at quality 70, then writes the bytes to a new
 * file from ImagePicker.getFile. Returns null if an IOException occurs.
 */
fun File.compress(context: Context): File? {
    var dstFile: File? = null
    try {
        val bitmap = BitmapFactory.decodeFile(this.absolutePath)
        val output = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, Constant.COMPRESS_IMAGE_RATE, output)

        dstFile = ImagePicker.getFile(context)
        dstFile.createNewFile()

        dstFile.run {
            FileOutputStream(this).use { it.write(output.toByteArray()) }
        }
    } catch (e: IOException) {
        dstFile = null
    }
    return dstFile
}

/**
 * Reads only indices 0 and 6, so the array must hold at least seven dd/MM/yyyy strings. The result
 * has the form "MONDAY start to SUNDAY end", using upper-case DayOfWeek enum names.
 */
fun Array<String>.toWeekLabel(): String {


    val start = get(0)
    val end = get(6)

    val startDay = LocalDate.parse(
        get(0),
        Constant.formatter
    ).dayOfWeek

    val endDay = LocalDate.parse(
        get(6),
        Constant.formatter
    ).dayOfWeek

    return "$startDay $start to $endDay $end"

}


@SuppressLint("InlinedApi")
fun Activity.transparentStatusAndNavigation(systemUiScrim: Int = Color.parseColor("#40000000")) {
    val w = this.window
    val attrs = w.attributes
    var flags = 0
    var statusBarColor = systemUiScrim
    var navigationBarColor = systemUiScrim
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        flags = flags or (
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        flags =
            flags or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR; // make status bar black text on lightBG in M
        // The status bar becomes fully transparent only from M on, where dark icons keep it
        // readable. Below M it keeps the scrim color.
        statusBarColor = Color.TRANSPARENT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
        flags =
            flags or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR; //make navbar black text on lightBG in O
        navigationBarColor = Color.TRANSPARENT
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
        w.decorView.systemUiVisibility = flags;
    }
    // The translucent window flags are set only on KitKat. From Lollipop on they are cleared so
    // that the bar colors set below take effect.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
        attrs.flags = attrs.flags or (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS or
                WindowManager.LayoutParams
                    .FLAG_TRANSLUCENT_NAVIGATION);
    }
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        attrs.flags =
            attrs.flags and (WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS.inv() and
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION.inv())
        // transparent where light system bar icons are available, scrim otherwise
        w.statusBarColor = statusBarColor;
        w.navigationBarColor = navigationBarColor;
    }
    // Assigning the attributes back applies the changed flags to the window.
    w.attributes = attrs;
}
