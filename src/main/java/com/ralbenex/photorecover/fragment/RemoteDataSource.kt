package com.ralbenex.photorecover.fragment

import android.graphics.BitmapFactory
import android.net.Uri
import android.util.Base64
import com.ralbenex.codeutils.AppUtils
import java.io.File
import kotlinx.coroutines.Deferred
import unnamed.FormRequestBody
import unnamed.RetrofitFactory
import unnamed.SaveData

/** Talks to the old-photo restoration service (host is a placeholder). */
object RemoteDataSource {
    private const val BASE_URL = "https://oldphoto.example/"
    private const val RESTORE_URL = "${BASE_URL}image/restore"

    private val retrofit by lazy { RetrofitFactory.createRetrofit(BASE_URL) }

    fun batchRequestToken(url: String): Deferred<OldPhotoRecoverFragment.TokenData> =
        retrofit.create(OldPhotoRecoverFragment.TokenApi::class.java).requestToken(url, emptyMap())

    /**
     * Sends the image file with the access token and saves the restored image it gets back; null
     * when the service sends no image.
     */
    suspend fun requestRestore(token: String, file: File): SaveData? {
        val image = Base64.encodeToString(file.readBytes(), Base64.NO_WRAP)
        val data = retrofit.create(OldPhotoRecoverFragment.DataUploadApi::class.java)
            .requestData(RESTORE_URL, mapOf("access_token" to token), FormRequestBody(mapOf("image" to image)))
            .await()
        val bytes = Base64.decode(data.image ?: return null, Base64.DEFAULT)
        val bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: return null
        return SaveData.createSaveData(AppUtils.getApplication(), Uri.fromFile(file), bitmap)
    }
}
