package unnamed

import com.ralbenex.telsatec.clound.UploadResult
import com.ralbenex.telsatec.clound.bean.FilesBean
import java.io.File

/** The cloud folder of one account: its file list and the upload and removal of its files. */
interface CloudApi {
    suspend fun uploadFile(file: File): UploadResult

    /** Loads the folder's file list (once) and returns a copy of it. */
    suspend fun fetchFilesBean(): FilesBean

    /** The file list as last loaded. */
    fun getFilesBean(): FilesBean

    suspend fun deleteAllFiles()
}
