package unnamed;

public final class TextureEffect extends BaseEffect2 {
    @Override
    public void applyParams(@NonNull2 EffectContext env) {
        // Hands the prop's parameters to the item as they are.
        super.applyParams(env);
    }
}
