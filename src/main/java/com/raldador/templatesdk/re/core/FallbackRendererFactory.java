package com.raldador.templatesdk.re.core;

/**
 * A fallback renderer factory whose renderer always fails.
 *
 */
public final class FallbackRendererFactory implements RendererFactory {

    private static final RenderFactory invalidRenderer = new InvalidRenderer();

    /**
     * Returns the same shared renderer whatever appHolder is, so every render attempt fails with
     * RenderFailedException.
     */
    @Override
    public final RenderFactory getRenderer(AppContextHolder appHolder) {
        return invalidRenderer;
    }


    /**
     * The invalid renderer, it always throws on render.
     *
     */
    static final class InvalidRenderer implements RenderFactory {

        private InvalidRenderer() {

        }

        @Override
        public final ComponentTreeRenderer render(RenderRequest request) throws RenderFailedException {

            throw new RenderFailedException("invalid renderer");
        }
    }
}
