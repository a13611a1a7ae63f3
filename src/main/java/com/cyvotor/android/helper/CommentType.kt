package com.cyvotor.android.helper

/**
 * Enum que se usa para definir donde se encuentran los comentarios
 */

enum class CommentType {
    User_Activity,
    Gallery,
    Mode_Activity
}
