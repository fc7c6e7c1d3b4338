/*
 * Records game changes as units on an undo stack and, while undoing, on a redo stack.
 * beginTracking opens a fresh unit for a move, and recordAtEnd and recordAtStart add items to the
 * top unit of whichever stack the current mode selects. undo and redo each return a popped unit
 * and set the mode, so items recorded afterwards land on the opposite stack.
 */
package jp.co.ixvomex.solitaire.cardgame;

import android.os.Bundle;

import java.util.ArrayList;

public class MyUndoManager
{
  /**
   * isUndoing sends recordings to the redo stack; keepRedo stops a recording from wiping the redo
   * stack.
   */
  private boolean isUndoing;
  private boolean keepRedo;
  private ArrayList undoStack = new ArrayList();
  private ArrayList redoStack = new ArrayList();
  
  public final void reset()
  {
    this.undoStack.clear();
    this.redoStack.clear();
    startNewUnit();
  }
  
  // Adds a new unit unless the last one is still empty.
  public final void startNewUnit()
  {
    int i = this.undoStack.size();
    if ((i <= 0) || (((MyUndoUnit)this.undoStack.get(i - 1)).items.size() != 0))
    {
      MyUndoUnit unit = new MyUndoUnit();
      this.undoStack.add(unit);
    }
  }
  
  public final MyUndoUnit undo()
  {
    int i = this.undoStack.size();
    MyUndoUnit unit;
    if (i > 0)
    {
      unit = (MyUndoUnit)this.undoStack.remove(i - 1);
      if (unit != null)
      {
        // An empty top unit is only a placeholder from startNewUnit, so the unit below it, now
        // last at index i - 2, is taken instead. If the empty unit was the only one, it is
        // returned.
        if ((unit.items.size() <= 0) && (this.undoStack.size() > 0)) {
          unit = (MyUndoUnit)this.undoStack.remove(i - 2);
        }
        this.isUndoing = true;
        this.keepRedo = true;
        i = this.redoStack.size();
        // Opens a redo unit for the recordings that follow, without piling up empty ones.
        if ((i <= 0) || (((MyUndoUnit)this.redoStack.get(i - 1)).items.size() != 0))
        {
          MyUndoUnit newUnit = new MyUndoUnit();
          this.redoStack.add(newUnit);
        }
      }
    }
    else
    {
      unit = null;
    }
    return unit;
  }
  
  public final MyUndoUnit redo()
  {
    int i = this.redoStack.size();
    MyUndoUnit unit;
    if (i > 0)
    {
      unit = (MyUndoUnit)this.redoStack.remove(i - 1);
      if (unit != null)
      {
        if ((unit.items.size() <= 0) && (this.redoStack.size() > 0)) {
          unit = (MyUndoUnit)this.redoStack.remove(i - 2);
        }
        // Unlike undo, an empty unit gives null, and the mode stays as it was.
        if ((unit != null) && (unit.items.size() <= 0))
        {
          unit = null;
        }
        else
        {
          this.isUndoing = false;
          this.keepRedo = true;
        }
      }
    }
    else
    {
      unit = null;
    }
    return unit;
  }
  
  public final void beginTracking()
  {
    this.isUndoing = false;
    this.keepRedo = false;
    startNewUnit();
  }
  
  public final void recordAtEnd(Object item)
  {
    ArrayList stack = (this.isUndoing) ? this.redoStack : this.undoStack;
    int i = stack.size();
    if (i > 0)
    {
      // A fresh move (keepRedo false) makes the redo history stale, so the history is dropped on
      // the first recording into the undo stack.
      if ((stack == this.undoStack) && (!this.keepRedo) && (this.redoStack.size() > 0)) {
        this.redoStack.clear();
      }
      ((MyUndoUnit)stack.get(i - 1)).items.add(item);
    }
  }
  
  public final void recordAtStart(Object item)
  {
    ArrayList stack = (this.isUndoing) ? this.redoStack : this.undoStack;
    int i = stack.size();
    // With no unit on the stack the item is dropped. Otherwise it goes ahead of the unit's
    // existing items.
    if (i > 0)
    {
      if ((stack == this.undoStack) && (!this.keepRedo) && (this.redoStack.size() > 0)) {
        this.redoStack.clear();
      }
      ((MyUndoUnit)stack.get(i - 1)).items.add(0, item);
    }
  }
  
  public final ArrayList currentUnitItems()
  {
    // Unlike the record methods, this creates a unit when the stack is empty, so there is always a
    // top unit.
    if (this.undoStack.size() <= 0)
    {
      MyUndoUnit unit = new MyUndoUnit();
      this.undoStack.add(unit);
    }
    return ((MyUndoUnit)this.undoStack.get(this.undoStack.size() - 1)).items;
  }
  
  public final void saveState(Bundle bundle)
  {
    bundle.putSerializable("undo", this.undoStack);
    bundle.putSerializable("redo", this.redoStack);
  }
  
  public final void restoreState(Bundle bundle)
  {
    ArrayList saved = (ArrayList)bundle.getSerializable("undo");
    if (saved != null)
    {
      this.undoStack = saved;
      // A bundle from saveState holds both keys; without the undo key the manager starts empty.
      this.redoStack = ((ArrayList)bundle.getSerializable("redo"));
    }
    else
    {
      reset();
    }
  }
}
