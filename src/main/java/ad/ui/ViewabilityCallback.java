/*
 * Passes each viewability change straight to setIsViewable on the object that ADG.n returns for
 * the owner's d field.
 */
package ad.ui;

import com.socdm.adgeneration.ADG;
import com.socdm.adgeneration.c_2;
import com.socdm.d.adgeneration.utils.Viewability;

public final class ViewabilityCallback
        implements Viewability.ViewabilityListener {
   public final c_2 owner;

   public ViewabilityCallback(c_2 owner) {
      super();
      this.owner = owner;
   }

   @Override
   public final void onChange(boolean isViewable) {
       ADG.n(this.owner.d).setIsViewable(isViewable);
   }
}
