package com.cyvotor.android.helper

import android.net.Uri
import com.cyvotor.android.api.model.FileType
import java.io.File
import okhttp3.MultipartBody

class AttachmentsHelper {
    companion object {

        private fun getMediaType(file: File) : String {
            val path = file.path
            return when {
                path.endsWith("png") -> {"image/*"}
                path.endsWith("jpg") -> {"image/*"}
                path.endsWith("gif") -> {"image/*"}
                path.endsWith("mov") -> {"image/*"}
                path.endsWith("mp4") -> {"image/*"}
                path.endsWith("mpg") -> {"image/*"}
                path.endsWith("mp3") -> {"image/*"}
                else -> "text/*"
            }
        }

        fun getUrisFromFiles(files: ArrayList<File>) : ArrayList<Uri> {
            return ArrayList(files.map{ Uri.fromFile(it) })
        }

        /**
         * Crea un MultipartBody.Part a partir de un File.
         */
        fun convertFileToMultiPart(file: File, fileName: String) : MultipartBody.Part {
            // A single upload is reported as index 0 of a total of 1.
            val body = ProgressRequestBody(file, 0, 1)
            body.setMediaType(getMediaType(file))

            return MultipartBody.Part.createFormData(fileName, file.name, body)
        }

        /**
         * Crea un MultipartBody.Part a partir de un File.
         */
        fun convertFileToMultiPart(totalFiles: Int, index: Int, file: File, fileName: String) : MultipartBody.Part {
            val body = ProgressRequestBody(file, index, totalFiles)
            body.setMediaType(getMediaType(file))

            return MultipartBody.Part.createFormData(fileName, file.name, body)
        }

        /**
         * Crea un MultipartBody.Part a partir de un File.
         */
        fun convertFileToMultiPartWithFileIndex(totalFiles: Int, index: Int, file: File, fileName: String) : MultipartBody.Part {
            val body = ProgressRequestBody(file, index, totalFiles)
            body.setMediaType(getMediaType(file))

            return MultipartBody.Part.createFormData(fileName, file.name, body)
        }

        /**
         * Crea una lista con MultiPart a partir de una lista de File.
         */
        fun convertFilesToMultiParts(files: ArrayList<File>) : ArrayList<MultipartBody.Part> {
            // Every part gets the form name "file": the format string has no specifier, so index +
            // 1 is ignored.
            return ArrayList(files.mapIndexed { index, file ->
                AttachmentsHelper.convertFileToMultiPart(files.size, index, file, String.format("file", index + 1))
            })
        }

        /**
         * Obtiene una lista de Files con los videos a partir del listado total de Files seleccionados.
         */
        fun getVideoFiles(files: ArrayList<File>) : ArrayList<File> {
            // With getNonVideoFiles this splits the input into two order-preserving lists whose
            // union is the input.
            return ArrayList(files.filter{ isVideo(it) })
        }

        /**
         * Obtiene una lista de Files sin los videos a partir del listado total de Files seleccionados.
         */
        fun getNonVideoFiles(files: ArrayList<File>) : ArrayList<File> {
            return ArrayList(files.filter{ !isVideo(it) })
        }

        /**
         * Retorna true si el archivo es video, false si no lo es.
         */
        fun isVideo(file: File) : Boolean {
            // Only lowercase ".mp4" and ".mov" count, so "clip.MP4" is not a video.
            val path = file.absolutePath
            return (path.endsWith(".mp4")|| path.endsWith(".mov"))
        }

        /**
         * Retorna true si el archivo es foto, false si no lo es.
         */
        fun isImage(file: File) : Boolean {
            val path = file.absolutePath
            return (path.endsWith(".png")|| path.endsWith(".jpg") || path.endsWith(".jpeg"))
        }

        fun getAttachmentType(file: File) : FileType {
            // Checks are case-sensitive suffixes tried in this order. The first match wins, and
            // anything unmatched, uppercase extensions included, is OTHER.
            return when {
                isVideo(file) -> FileType.VIDEO
                isImage(file) -> FileType.IMAGE
                file.path.endsWith(".pdf") -> FileType.PDF
                // ".csv" is classed as EXCEL.
                file.path.endsWith(".csv") || file.path.endsWith(".xlsx") || file.path.endsWith(".xlsb") -> FileType.EXCEL
                file.path.endsWith(".pptx") || file.path.endsWith(".ppt") -> FileType.POWERPOINT
                file.path.endsWith(".doc") || file.path.endsWith(".docx")-> FileType.WORD
                else -> FileType.OTHER
            }
        }
    }
}
