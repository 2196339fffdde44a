/*
 * Tags, in Class_method form, the call site that asks to show or hide the mouse cursor. Each tag
 * carries a distinct id from 0 to 4.
 */
package com.fm.spproc.core.enums;

public enum ShowOrHideCursorSrc {
   CollapsedOverViewPane2024Sd1_createHideCursorAction(0),
   CollapsedOverViewPane2024Sd1_actionWhenMouseWasClickedAsSafe(1),
   CollapsedOverViewPane2024Sd1_actionWhenMouseWasMovedAsSafe(2),
   MainStage_toFrontByOtherProcessCmdInBackThread(3),
   CollapsedOverViewPane2024Sd1_createSettingsForMe(4);

   private int id = -1;

   ShowOrHideCursorSrc(int id) {
      this.id = id;
   }

}
