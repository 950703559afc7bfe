/*
 * Binds one row of a filter list for a filter the user has liked, wiring the row's thumbnail to a
 * FilterAdapter.FilterItemListener that the adapter attaches with setListener after construction.
 * A tap forwards the adapter position to onFilterClick. A long press asks onFilterPressed for the
 * filter's FilterVo and, when one comes back, plays one of three animations chosen by shouldSelect
 * and isMarkedNew, reporting to onHeaderClick only once that animation ends. The constructor looks
 * up every child view once and leaves the rank and pink-lady views hidden.
 */
package com.elvaren.android.filter.ui;

import android.animation.Animator;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvaren.android.filter.R;
import com.elvaren.android.filter.model.FilterVo;
import com.elvaren.base.anim.effects.AnimationBuilder;
import com.elvaren.base.anim.effects.AnimationEffect;
import com.elvaren.base.style.TextStyler;
import com.elvaren.base.font.FontManager;

public class LikedFilterHolder extends RecyclerView.ViewHolder {

    public ImageView thumbnailView;
    public TextView nameText;
    public TextView rankText;
    public ImageView pinkLadyView;
    public ImageView likedView;
    public View selectionView;
    public View rootView;

    /**
     * Effect values shared by every holder; they are only read, handed to AnimationBuilder on each
     * long press.
     */
    public static final AnimationEffect bounceInEffect = AnimationEffect.BounceIn;
    public static final AnimationEffect zoomOutEffect = AnimationEffect.ZoomOut;

    /**
     * Stays null until setListener is called; both touch handlers check it and do nothing while it
     * is null.
     */
    private FilterAdapter.FilterItemListener listener = null;

    public LikedFilterHolder(final View itemView, TextStyler strokeStyler, final AnticipateOvershootInterpolator interpolator) {
        super(itemView);
        this.rootView = itemView;
        thumbnailView = (ImageView) itemView.findViewById(R.id.img_filter);
        likedView = (ImageView) itemView.findViewById(R.id.img_liked);
        nameText = (TextView) itemView.findViewById(R.id.tv_filter);
        nameText.setTypeface(FontManager.mainTypeface);
        rankText = (TextView) itemView.findViewById(R.id.tv_rank);
        // The rank label starts hidden but is still styled below, so it already has its font and
        // size if it is shown later.
        rankText.setVisibility(View.GONE);
        pinkLadyView = (ImageView) itemView.findViewById(R.id.img_pinklady);
        pinkLadyView.setVisibility(View.GONE);

        strokeStyler.applyTypeface(FontManager.mainTypeface, Typeface.BOLD,
                R.dimen.filter_rank_font_size, rankText);

        selectionView = itemView.findViewById(R.id.v_sel);

        // Loaded once per holder and reused on every long press; the 300 ms set here replaces
        // whatever duration the animation resource declares.
        final Animation outLikeAnimation = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.out_like);
        outLikeAnimation.setDuration(300);

        thumbnailView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onFilterClick(view, getAdapterPosition());
                }
            }

        });

        thumbnailView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View view) {
                if (listener != null) {
                    // A null result means the press is not handled: no animation runs and the
                    // handler falls through to return false.
                    FilterVo vo = listener.onFilterPressed(view, getAdapterPosition());

                    if (vo != null) {
                        if (listener.shouldSelect()) {
                            // The same Animation object is reused, so each long press replaces the
                            // previous listener rather than adding another one.
                            outLikeAnimation.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    // The adapter position is read when the animation ends, not
                                    // when the press began, so it reflects any list change made in
                                    // between.
                                    listener.onHeaderClick(getAdapterPosition());
                                }
                            });
                            // The whole item plays the animation, not only the thumbnail
                            itemView.startAnimation(outLikeAnimation);
                        } else if (!vo.isMarkedNew()) {
                            // Filters not marked new get a 400 ms zoom-out on the liked icon,
                            // which is made visible as the animation starts; the listener is then
                            // told with null instead of a position.
                            AnimationBuilder.with(zoomOutEffect)
                                    .withDuration(400L)
                                    .withInterpolator(interpolator)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            likedView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            listener.onHeaderClick(null);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                    }).playOn(likedView);
                        } else {
                            // Filters marked new get a shorter 300 ms bounce-in on the same icon
                            // instead, followed by the same onHeaderClick(null) call.
                            AnimationBuilder.with(bounceInEffect)
                                    .withDuration(300L)
                                    .withInterpolator(interpolator)
                                    .withListener(new Animator.AnimatorListener() {
                                        @Override
                                        public void onAnimationStart(Animator animation) {
                                            likedView.setVisibility(View.VISIBLE);
                                        }

                                        @Override
                                        public void onAnimationEnd(Animator animation) {
                                            listener.onHeaderClick(null);
                                        }

                                        @Override
                                        public void onAnimationCancel(Animator animation) {
                                        }

                                        @Override
                                        public void onAnimationRepeat(Animator animation) {
                                        }

                                    }).playOn(likedView);
                        }
                        // Consumes the long press once a FilterVo was returned, whichever of the
                        // three animations was chosen.
                        return true;
                    }
                }

                // Reached with no listener or with a null FilterVo; the press is left unconsumed.
                return false;
            }
        });
    }

    /**
     * Must be called for the row to react to touches; the handlers read the field at event time,
     * so it can be swapped or set back to null at any point.
     */
    public void setListener(FilterAdapter.FilterItemListener listener) {
        this.listener = listener;
    }
}
