/*
 * Contract for a source that keeps SkinThemeable observers and notifies them of skin changes.
 */
package com.norveza.skin.callback;

public interface SkinObservable {

  void bindObserver(SkinThemeable observer);

  void addObserver(SkinThemeable observer);
  
  
  void removeObserver(SkinThemeable observer);
  
  void notifyChanged();
}
