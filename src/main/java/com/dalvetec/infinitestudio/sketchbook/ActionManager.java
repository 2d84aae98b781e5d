package com.dalvetec.infinitestudio.sketchbook;

import com.dalvetec.infinitestudio.FileManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps two stacks of actions: the newest undoable action sits at the end of undos, and the newest
 * redoable action at the end of redos.
 */
public class ActionManager {
    public static final String UNDO = "UNDO";
    public static final String REDO = "REDO";

    public final int UNDO_CAP = 20;


	public static abstract class Action{
		
		public int id = 0;

		//note contructor of any "Action" subclass must call super(id) first
		public Action(int id){
			this.id = id;
		}
		
		public abstract void redo();
		public abstract void undo();
	}
	
	public List<Action> undos = new ArrayList<Action>();
	public List<Action> redos = new ArrayList<Action>();
	public int undoId = 0;

	//Undoes the last action and moves it to the redos
	public synchronized void undo(){
		synchronized(undos){
			if(!undos.isEmpty()){
				synchronized(redos){
					// Taking the action from the end makes this last-in first-out, and moving it
					// to redos before undoing it lets redo replay the same object.
					Action action = undos.remove(undos.size() - 1);
					redos.add(action);
					action.undo();
				}
			}
		}
	}
	
	public synchronized void redo(){
		synchronized(redos){
			if(!redos.isEmpty()){
				synchronized(undos){
					Action action = redos.remove(redos.size() - 1);
					undos.add(action);
					action.redo();
				}
			}
		}
	}
	
	//Returns and stores the last action (but does NOT undo it, must do that separately)
	public synchronized Action getUndo(){
		synchronized(undos){
			if(!undos.isEmpty()){
				synchronized(redos){
					Action action = undos.remove(undos.size() - 1);
					redos.add(action);
					return action;
				}
			}
		}
		return null;
	}
	
	//Returns and stores the last action (but does NOT redo it, must do that separately)
	public synchronized Action getRedo(){
		synchronized(redos){
			if(!redos.isEmpty()){
				synchronized(undos){
					Action action = redos.remove(redos.size() - 1);
					undos.add(action);
					return action;
				}
			}
		}
		return null;
	}
	
	//Stores an action
	public synchronized void add(Action action){
		// A new action clears the redo branch, so redo only ever replays actions undone since the
		// last add.
		synchronized(redos){
			if(!redos.isEmpty()){
				redos.clear();
			}
		}
		synchronized(undos){
			undos.add(action);
		}
	}
	
	public synchronized void destroy(){
		synchronized(undos){
			undos.clear();
		}
		synchronized(redos){
			redos.clear();
		}
        FileManager.clearCache();
	}

    public synchronized boolean redosIsEmpty(){
        synchronized(redos){
            return redos.isEmpty();
        }
    }

    public synchronized boolean undosIsEmpty(){
        synchronized(undos){
            return undos.isEmpty();
        }
    }

	public void capActions(int limit){
		synchronized(this){
			synchronized(undos){
				List<Action> temp = new ArrayList<Action>();

				// Removes every action whose id is below the limit, at any position in the list,
				// not only the oldest ones.
				for(int i = 0; i < undos.size(); i++){
					Action action = undos.get(i);

					if(action.id < limit){
                        //collect first, remove afterwards
						temp.add(action);
					}
				}

				for(Action action : temp){
					undos.remove(action);
				}
			}
		}
	}
	
	//Merges the trailing undos that share an id into a single action
	public void compressActions(){
		synchronized(this){
			synchronized(undos){
				if(undos.size() >= 2){
					Action aCurrent = undos.get(undos.size() - 1);
					Action aPast = undos.get(undos.size() - 2);

					final List<Action> actions = new ArrayList<Action>();

					// Walks back from the end while neighbours share an id. For ids [1, 2, 2, 2]
					// it collects the last two, and the step below adds the third, giving one
					// merged action for the three.
					while(aCurrent.id == aPast.id){
						aCurrent = undos.remove(undos.size() - 1);
						actions.add(0, aCurrent);

						if(undos.size() < 2){
							break;
						}

						aCurrent = undos.get(undos.size() - 1);
						aPast = undos.get(undos.size() - 2);
					}

					if(!actions.isEmpty()){
						// The loop leaves the first action of the matching run in undos, so it is
						// pulled in here to complete the group.
						aCurrent = undos.remove(undos.size() - 1);
						actions.add(0, aCurrent);

						// The merged action keeps the id of its parts, so a later deleteActionsById
						// or capActions treats it like them.
						undos.add(new Action(aCurrent.id){
							
							@Override
							public void redo() {
								for(Action action : actions){
									action.redo();
								}
							}

							@Override
							public void undo() {
								// Undo runs the parts newest first, the reverse of redo.
								for(int i = actions.size() - 1; i >= 0; i--){
									actions.get(i).undo();
								}
							}
						});
					}
				}else{
					return;
				}
			}
		}
	}

	public void initialize(){
		destroy();
	}


	public void deleteActionsById(int id){
		synchronized(undos){
			List<Action> temp = new ArrayList<Action>();
			for(Action action : undos){
				if(action.id == id){
					temp.add(action);
				}
			}
			for(Action action : temp){
				undos.remove(action);
			}
		}
	}

	public List<Action> getUndosById(int id){
        List<Action> actions = new ArrayList<Action>();
        // Reads undos without holding its lock, unlike the methods above.
        for(Action action : undos){
            if(action.id == id){
                actions.add(action);
            }
        }
        return actions;
    }

	public List<Action> getRedosById(int id){
		List<Action> actions = new ArrayList<Action>();
		for(Action action : redos){
			if(action.id == id){
				actions.add(action);
			}
		}
		return actions;
	}
}
