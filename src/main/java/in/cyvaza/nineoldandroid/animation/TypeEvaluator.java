package in.cyvaza.nineoldandroid.animation;

/**
 * This interface, used with the {@link ValueAnimator} and
 * {@link ObjectAnimator} classes, provides support for calculating
 * values for custom animation types. The calculations are mainly done by specifying how to
 * interpolate between two objects of a given type. TypeEvaluators cannot be used
 * between types, they simply define the interpolation of a value between a given startValue
 * and endValue, given a <code>fraction</code> parameter that is typically a value between 0 and 1.
 * This fraction specifies the proportion of the animation that is complete at the time
 * of calculation: a value of 0 results in the animation result being startValue, a value of 1
 * results in the animation result being endValue, and a value between 0 and 1 results in the
 * animation result being somewhere between startValue and endValue.
 */
public interface TypeEvaluator<T> {

    /**
     * This function returns the result of linearly interpolating the start and end values, with
     * <code>fraction</code> representing the proportion between the start and end values. The
     * calculation is a simple parametric calculation: <code>result = x0 + t * (v1 - v0)</code>,
     * where <code>x0</code> is <code>startValue</code>, <code>x1</code> is <code>endValue</code>,
     * and <code>t</code> is <code>fraction</code>.
     *
     * @param fraction   The fraction from the starting to the ending values
     * @param startValue The start value.
     * @param endValue   The end value.
     * @return A linear interpolation between the start and end values, given the
     *         <code>fraction</code> parameter.
     */
    public T evaluate(float fraction, T startValue, T endValue);

}
