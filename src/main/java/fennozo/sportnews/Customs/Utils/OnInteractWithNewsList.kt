/*
 * Events a news list forwards: item taps by position, and likes and dislikes by news id.
 */
package fennozo.sportnews.Customs.Utils

interface OnInteractWithNewsList {
    fun onClickOnItem(position:Int)
    fun likeEvent(newsId:String)
    fun dislikeEvent(newsId:String)
}
