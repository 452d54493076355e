package fonts;

import androidx.core.content.res.ResourcesCompat;

/** A font request and the callback that receives its typeface; a null target drops the result. */
public class TypefaceRequest {
    public ResourcesCompat.FontCallback target;

    public TypefaceRequest(ResourcesCompat.FontCallback target) {
        this.target = target;
    }
}
