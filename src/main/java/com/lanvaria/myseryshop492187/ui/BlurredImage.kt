package com.lanvaria.myseryshop492187.ui

import android.content.Context
import android.graphics.Bitmap
import android.util.Log

import com.lanvaria.myseryshop492187.models.DialogConfig
import com.lanvaria.myseryshop492187.utils.UIUtils

import rx.Observable
import rx.Subscription
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import rx.subscriptions.CompositeSubscription

class BlurredImage(
        val context: Context
) {

    private val compositeSubscription = CompositeSubscription()

    fun getDataFromImageBitmap(galleryImageBitmap: Bitmap) {
        // subscribeOn puts the resize in map on an IO thread, and observeOn delivers only the
        // result to the main thread.
        val subscription: Subscription = Observable.just(galleryImageBitmap)
                .map {
                    resizeBitmap(it, 400, 400)
                }
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe {

                    Log.e("imageScore","" + it)

                }
        compositeSubscription.add(subscription)
    }

    private fun displayLowQuality() {
        UIUtils(context).createDialog(DialogConfig(context).apply {
            setTitle("Imagen")
            setMessage("La fotografía ingresada es de baja calidad o se encuentra borrosa. Pulsa sobre la imagen y realiza una nueva captura de la fotografía ")
            setTextPositiveButton("Entendido")
            setNegativeButton(false)
            setNeutralButton(true)
            setPositiveButton(false)
        })
    }

    /**
     * Scales the bitmap to fit within the given bounds, keeping its aspect ratio
     * @param image Bitmap to be resized
     * @param maxWidth Maximum desired width
     * @param maxHeight Maximum desired height
     * @return Resized image
     */
    private fun resizeBitmap(image: Bitmap, maxWidth: Int, maxHeight: Int): Bitmap {
        var newWidth = maxWidth
        var newHeight = maxHeight
        val width = image.width
        val height = image.height
        // Determine which dimension is larger and compute the COMPLEMENT on the other
        if (width > height) {
            // When the image is wider than tall, width is pinned to maxWidth and height keeps the
            // ratio. For example, 800x400 with bounds 400 gives 400x200. Smaller images are scaled
            // up the same way.
            newHeight = (height / (width.toFloat() / maxWidth)).toInt()
        } else if (height > width) {
            newWidth = (width / (height.toFloat() / maxHeight)).toInt()
        }
        // A square image matches neither branch, so it becomes exactly maxWidth x maxHeight.
        return Bitmap.createScaledBitmap(image, newWidth, newHeight, true)
    }

    fun onDestroy() {
        // clear() cancels a pending resize but keeps the composite usable for later calls.
        compositeSubscription.clear()
    }
}
