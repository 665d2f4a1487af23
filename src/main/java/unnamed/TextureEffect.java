package unnamed;

public final class TextureEffect extends BaseEffect2 {
    @Override
    public void apply(@NonNull2 EffectContext env) {
        // Renders source to target through the defaults helper; mask 4 selects which argument
        // takes its default.
        renderWithDefaults(this, env.getSource(), env.getTarget(), null, 4, null);
    }
}
