/*
 * Binds the long text fields of a publication card and connects each field to its own
 * ViewMoreHelper. Each bind method first passes the holder's TextView and text to the owner's
 * ViewMoreBinder, then passes the matching helper, holder, text and id to updateViewMoreHelper.
 * The helpers are given this object as their processor, so they call back into getTextView,
 * getText, setText, getId and setId with their own Type. Those callbacks read and write per-field
 * text stored on the holder, plus one post id that all fields share.
 */
package ru.brivavia.publications.delegates

import android.content.Context
import android.widget.TextView

class ViewMoreBindHelper(context: Context, private val delegate: ViewMoreBinder) :
    ViewMoreHelper.ViewMoreProcessor {

    /**
     * There is one helper per Type, and each receives this as its processor. The Type passed here
     * must match the TextView that the bind method below uses with the same helper.
     */
    private val viewMoreHelperTitle = ViewMoreHelper(context, Type.TITLE, this)
    private val viewMoreHelperRepost = ViewMoreHelper(context, Type.REPOST_TITLE, this)
    private val viewMoreHelperBadge = ViewMoreHelper(context, Type.BADGE_DESCRIPTION, this)

    private val viewMoreHelperProblem = ViewMoreHelper(context, Type.IDEA_PROBLEM, this)
    private val viewMoreHelperSolution = ViewMoreHelper(context, Type.IDEA_SOLUTION, this)
    private val viewMoreHelperResults = ViewMoreHelper(context, Type.IDEA_RESULTS, this)

    private val viewMoreHelperAnnouncement = ViewMoreHelper(context, Type.ANNOUNCEMENT_TEXT, this)

    private val viewMoreHelperEventDescription = ViewMoreHelper(context, Type.EVENT_DESCRIPTION, this)


    /**
     * Each when below is exhaustive over these constants. A new constant needs branches in
     * getTextView, getText and setText, a helper field, and a clearStates call.
     */
    enum class Type {
        TITLE,
        REPOST_TITLE,
        BADGE_DESCRIPTION,
        IDEA_PROBLEM,
        IDEA_SOLUTION,
        IDEA_RESULTS,
        ANNOUNCEMENT_TEXT,
        EVENT_DESCRIPTION
    }

    /**
     * The owner implements this. Every bind method calls bindTextWithLinksOrHide first and
     * updateViewMoreHelper second, so the helper is updated after the TextView holds the new text.
     */
    interface ViewMoreBinder {
        fun bindTextWithLinksOrHide(textView: TextView, text: String?)

        fun updateViewMoreHelper(
            viewMoreHelper: ViewMoreHelper,
            holder: PublicationDelegate.Holder,
            title: String?,
            id: Long,
            isRepostTitle: Boolean = false
        )
    }

    /**
     * Each of the eight helper fields is reset here. A helper field that is left out of this
     * method would keep its state across calls.
     */
    internal fun clearViewMoreStates() {
        viewMoreHelperTitle.clearStates()
        viewMoreHelperRepost.clearStates()
        viewMoreHelperBadge.clearStates()

        viewMoreHelperProblem.clearStates()
        viewMoreHelperSolution.clearStates()
        viewMoreHelperResults.clearStates()

        viewMoreHelperAnnouncement.clearStates()

        viewMoreHelperEventDescription.clearStates()
    }

    internal fun bindBadgeDescription(
        holder: PublicationDelegate.Holder,
        title: String?,
        id: Long,
        parentPostId: Long?
    ) {
        delegate.bindTextWithLinksOrHide(holder.tvBadgeDescription, title)
        // The id is parentPostId when it is non-null and id otherwise. For example, parentPostId
        // 42 with id 7 passes 42, and null with id 7 passes 7.
        delegate.updateViewMoreHelper(viewMoreHelperBadge, holder, title, parentPostId ?: id)
    }

    internal fun bindTitle(holder: PublicationDelegate.Holder, title: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvTitle, title)
        delegate.updateViewMoreHelper(viewMoreHelperTitle, holder, title, id)
    }

    internal fun bindRepostTitle(holder: PublicationDelegate.Holder, title: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvRepostTitle, title)
        // This is the only call that passes isRepostTitle as true. Every other bind method relies
        // on the default false.
        delegate.updateViewMoreHelper(viewMoreHelperRepost, holder, title, id, true)
    }

    internal fun bindProblem(holder: PublicationDelegate.Holder, problem: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvProblem, problem)
        delegate.updateViewMoreHelper(viewMoreHelperProblem, holder, problem, id)
    }

    internal fun bindSolution(holder: PublicationDelegate.Holder, solution: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvSolution, solution)
        delegate.updateViewMoreHelper(viewMoreHelperSolution, holder, solution, id)
    }

    internal fun bindResults(holder: PublicationDelegate.Holder, results: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvResults, results)
        delegate.updateViewMoreHelper(viewMoreHelperResults, holder, results, id)
    }

    internal fun bindText(holder: PublicationDelegate.Holder, text: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvText, text)
        // The generic tvText field is paired with the ANNOUNCEMENT_TEXT helper, which matches the
        // branch in getTextView.
        delegate.updateViewMoreHelper(viewMoreHelperAnnouncement, holder, text, id)
    }

    internal fun bindEventDescription(holder: PublicationDelegate.Holder, text: String?, id: Long) {
        delegate.bindTextWithLinksOrHide(holder.tvEventDescription, text)
        delegate.updateViewMoreHelper(viewMoreHelperEventDescription, holder, text, id)
    }

    override fun getTextView(holder: PublicationDelegate.Holder, type: Type): TextView {
        return when (type) {
            Type.TITLE -> holder.tvTitle
            Type.REPOST_TITLE -> holder.tvRepostTitle
            Type.BADGE_DESCRIPTION -> holder.tvBadgeDescription
            Type.IDEA_PROBLEM -> holder.tvProblem
            Type.IDEA_SOLUTION -> holder.tvSolution
            Type.IDEA_RESULTS -> holder.tvResults
            Type.ANNOUNCEMENT_TEXT -> holder.tvText
            Type.EVENT_DESCRIPTION -> holder.tvEventDescription
        }
    }

    /**
     * This returns the value last stored on the holder, which may be null.
     */
    override fun getText(holder: PublicationDelegate.Holder, type: Type): String? {
        return when (type) {
            Type.TITLE -> holder.title
            Type.REPOST_TITLE -> holder.repostTitle
            Type.BADGE_DESCRIPTION -> holder.badgeDescription
            Type.IDEA_PROBLEM -> holder.ideaProblem
            Type.IDEA_SOLUTION -> holder.ideaSolution
            Type.IDEA_RESULTS -> holder.ideaResults
            Type.ANNOUNCEMENT_TEXT -> holder.announcementText
            Type.EVENT_DESCRIPTION -> holder.eventDescription
        }
    }

    /**
     * Only non-null text is accepted, and it is written to the holder field for the given Type.
     */
    override fun setText(holder: PublicationDelegate.Holder, text: String, type: Type) {
        when (type) {
            Type.TITLE -> {
                holder.title = text
            }
            Type.REPOST_TITLE -> {
                holder.repostTitle = text
            }
            Type.BADGE_DESCRIPTION -> {
                holder.badgeDescription = text
            }
            Type.IDEA_PROBLEM -> {
                holder.ideaProblem = text
            }
            Type.IDEA_SOLUTION -> {
                holder.ideaSolution = text
            }
            Type.IDEA_RESULTS -> {
                holder.ideaResults = text
            }
            Type.ANNOUNCEMENT_TEXT -> {
                holder.announcementText = text
            }
            Type.EVENT_DESCRIPTION -> {
                holder.eventDescription = text
            }
        }
    }

    /**
     * The id is not keyed by Type. Every helper reads and writes the same holder.postId, so setId
     * from one helper changes what getId returns for all eight.
     */
    override fun getId(holder: PublicationDelegate.Holder): Long {
        return holder.postId
    }

    override fun setId(holder: PublicationDelegate.Holder, id: Long) {
        holder.postId = id
    }
}
