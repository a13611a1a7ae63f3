/*
 * Builds and edits a tree of Comment objects in which each comment holds its replies in its
 * subComments list. assignSubCommentsToParentComments first links a flat list into parents with
 * date-sorted children and returns the level-1 roots. The other functions then walk that tree
 * recursively to count, find, insert, replace or delete by id. They mutate the lists passed in
 * rather than copying them. Find, replace and delete stop descending after four nested levels,
 * while counting and inserting have no depth limit.
 */
package com.cyvotor.android.comments

import com.cyvotor.android.api.model.Comment
import com.cyvotor.android.helper.SortCommentsByDate

import java.util.Collections

class CommentsHelper {
    companion object {

        /**
         * Scans the whole flat list on every call, so linking n comments costs about n squared
         * comparisons.
         */
        private fun getSubComments(parentId: Int, comments: ArrayList<Comment>): ArrayList<Comment> {
            val subComments = comments.filter { it.parentId == parentId }

            return ArrayList(subComments)
        }

        /**
         * Every comment gets its children attached, not only roots, so the same objects sit both
         * in the flat list and inside their parents; calling this twice on the same objects
         * appends each child a second time.
         */
        fun assignSubCommentsToParentComments(comments: ArrayList<Comment>): ArrayList<Comment> {

            for (comment in comments) {
                comment.subComments.addAll(getSubComments(comment.id, comments))
                Collections.sort(comment.subComments, SortCommentsByDate())
            }

            val level1Comments = comments.filter { it.level == 1 }

            // When no comment has level 1, the whole flat list is returned, now with children
            // attached; for example, a list made only of replies comes back unchanged in order.
            return if (level1Comments.isNotEmpty()) ArrayList(level1Comments) else comments
        }

        /**
         * Counts each comment plus all its descendants with no depth limit; for example, two roots
         * with three and zero replies give 2 + 3 = 5.
         */
        fun getCommentsCounts(comments: ArrayList<Comment>): Int {
            val count = comments.size
            var result = count

            for (comment in comments) {
                if (comment.subComments.isNotEmpty()) {
                    result += getCommentsCounts(comment.subComments)
                }
            }
            return result
        }

        /**
         * Checks a root, then searches that root's subtree before moving to the next root,
         * returning the first match in that order or null.
         */
        fun findComment(id: Int, comments: ArrayList<Comment>): Comment? {
            var commentToReturn: Comment? = null
            for (comment in comments) {
                if (comment.id == id) {
                    commentToReturn = comment
                    break
                } else {
                    commentToReturn = findNestedComment(id, comment.subComments, 1)
                    if (commentToReturn != null) {
                        break
                    }
                }
            }
            return commentToReturn
        }

        // Nested comments are only searched down to four levels below the top-level list
        private fun findNestedComment(id: Int, subComments: ArrayList<Comment>, depth: Int): Comment? {
            var commentToReturn: Comment? = null
            for (subComment in subComments) {
                if (subComment.id == id) {
                    commentToReturn = subComment
                    break
                } else if (depth < 4) {
                    commentToReturn = findNestedComment(id, subComment.subComments, depth + 1)
                    if (commentToReturn != null) {
                        break
                    }
                }
            }
            return commentToReturn
        }

        /**
         * A comment whose parentId is null is never added, and the recursion into subtrees has no
         * depth limit.
         */
        fun addSubCommentToComments(subComment: Comment, comments: ArrayList<Comment>) {
            for (comment in comments) {
                if (subComment.parentId != null && subComment.parentId == comment.id) {
                    comment.subComments.add(subComment)
                    break
                } else if (comment.subComments.isNotEmpty()) {
                    addSubCommentToComments(subComment, comment.subComments)
                }
            }
        }

        /**
         * Mutates and returns the same list; after a non-matching root it keeps scanning later
         * roots even if a nested replacement already happened.
         */
        fun replaceComment(commentToReplace: Comment, comments: ArrayList<Comment>) : ArrayList<Comment> {
            for (comment in comments) {
                if (comment.id == commentToReplace.id) {
                    val index = comments.indexOf(comment)
                    // Setting by index does not change the list size, and the loop breaks right
                    // after, so the running iteration is not disturbed.
                    comments[index] = commentToReplace
                    break
                } else {
                    replaceNestedComment(commentToReplace, comment.subComments, 1)
                }
            }
            return comments
        }

        // Nested comments are only searched down to four levels below the top-level list
        private fun replaceNestedComment(commentToReplace: Comment, comments: ArrayList<Comment>, depth: Int) {
            for (comment in comments) {
                if (comment.id == commentToReplace.id) {
                    val index = comments.indexOf(comment)
                    comments[index] = commentToReplace
                    break
                } else if (depth < 4) {
                    replaceNestedComment(commentToReplace, comment.subComments, depth + 1)
                }
            }
        }

        fun deleteCommentFromId(id: Int, comments: ArrayList<Comment>) : ArrayList<Comment> {
            var commentToDelete: Comment? = null
            for (comment in comments) {
                if (comment.id == id) {
                    commentToDelete = comment
                    break
                } else {
                    deleteNestedComment(id, comment.subComments, 1)
                }
            }
            // Removal waits until after the loop because removing from an ArrayList while
            // iterating it would throw ConcurrentModificationException.
            if (commentToDelete != null) {
                comments.remove(commentToDelete)
            }
            return comments
        }

        // Nested comments are only searched down to four levels below the top-level list
        private fun deleteNestedComment(id: Int, comments: ArrayList<Comment>, depth: Int) {
            var commentToDelete: Comment? = null
            for (comment in comments) {
                if (comment.id == id) {
                    commentToDelete = comment
                    break
                } else if (depth < 4) {
                    deleteNestedComment(id, comment.subComments, depth + 1)
                }
            }
            // Only the first matching comment in this list is removed; deeper lists are cleaned by
            // the recursive calls above.
            if (commentToDelete != null) {
                comments.remove(commentToDelete)
            }
        }
    }
}
