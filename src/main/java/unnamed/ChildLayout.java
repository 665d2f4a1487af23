/*
 * Animation set of three ChildItem children whose delays step by 200 per index: 200, 400 and 600.
 */
package unnamed;

public class ChildLayout extends BaseAnimationSet {
	@Override
	public void setChildPositions(Animator2... mAnimator2s) {
		for (int i = 0; i < mAnimator2s.length; i++) {
			int x = (i + 1) * 200;
			mAnimator2s[i].setDelay(x);
		}
	}

	@Override
	public Animator2[] createChildren() {
		return new Animator2[]{
				new ChildItem(),
				new ChildItem(),
				new ChildItem()
		};
	}
}
