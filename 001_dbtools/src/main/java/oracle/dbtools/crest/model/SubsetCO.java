package oracle.dbtools.crest.model;

import java.text.MessageFormat;

import oracle.dbtools.crest.model.design.ContainedObject;
import oracle.dbtools.crest.model.design.ContainerObject;
import oracle.dbtools.crest.model.design.ContainerObjectEvent;
import oracle.dbtools.crest.model.design.ContainerObjectListener;
import oracle.dbtools.crest.model.design.DesignPart;
import oracle.dbtools.crest.util.logging.Logger;

/**
 * This class represents all ContainerObjects which are only supersets of other
 * ContainerObjects, as TableSpaceSet, PackageSet etc. They imply that the objects
 * they contain must be in a relationship to an object of the parent container,
 * otherwise it is not clear, whether the object really is attached to the design.
 * If the corresponding object of the parent container gets deleted, the connected
 * set should remove it too (e.g. deleting a table should also delete its partitions).
 */
public abstract class SubsetCO extends ContainerObject implements ContainerObjectListener, LongNameObject
{
	/**
	 * Parent container whose removals this subset mirrors. It is kept only through
	 * setContainerObject so the listeners stay registered on the current parent.
	 */
	private ContainerObject container;

	protected StringBuffer nameBuffer = new StringBuffer();

	private static final Logger LOGGER = new Logger(SubsetCO.class);

	public SubsetCO(DesignPart designPart)
	{
		super(designPart);	
	}

	/**
	 * Sets the specified container as the parent and adds this subset 
	 * as a container listener of  the parent container.
	 */
	public void setContainerObject(ContainerObject newContainer)
	{
		// Detach from the old parent first, so its events stop reaching this subset.
		if (container != null)
		{
			container.removeContainerListener(this);
			container.removeObjectListener(this);	
		}
		
		if (newContainer != null)
		{
			newContainer.addContainerListener(this);
			newContainer.addObjectListener(this);	
		}
		
		container = newContainer;
	}
	
	/**
	 * Adds the specified object to the map.
	 */
	public void add(ContainedObject object)
	{
		// When checking is on, an element is accepted only while a parent is set and the element
		// belongs to that parent.
		if (shouldCheckContainer())
		{
			if (container == null)
				throw new IllegalStateException(Messages.getString("SubsetCO.0"));//$NON-NLS-1$
		
			if (!object.belongsTo(container))	
				throw new IllegalArgumentException(MessageFormat.format(Messages.getString("SubsetCO.TryingToAddElement"), 
				         new Object[]{this.getClass(), container.getLongName(), object.getLongName()}));//$NON-NLS-1$	
			
			super.add(object);
		}
		else
		{
			super.add(object);
		}
	}
	
	/**
	 * Specifies whether the containment of this object should be checked or not.
	 */
	protected boolean shouldCheckContainer()
	{
		return true;
	}
	
	/**
	 * Type 1 marks a removal from the parent, so the element is dropped here too, as when a
	 * deleted table takes its partitions with it.
	 */
	@Override
	public void changed(ContainerObject container, ContainerObjectEvent event)
	{
		// type 1: an object was removed from the parent container
		if (event.isType(1))
			remove((ContainedObject)event.getElement());
	}

	public Class getContainedClass()
	{
		// A subset without a parent falls back to ContainedObject so callers still get a class.
		if (getContainerObject() == null)
		{
			LOGGER.error("SubsetCO container null in: "+getClass()); //NLS-1
			LOGGER.error("\tdo not use container.remove(subset) but subset.remove()"); //NLS-1
			return ContainedObject.class;	
		}
		return getContainerObject().getContainedClass();
	}

	public String getLongName()
	{
		// A shared buffer is reused, so concurrent calls on the same instance can interleave.
		nameBuffer.setLength(0);
		
		if (container != null)
		{
			nameBuffer.append(container.getName());
			nameBuffer.append('.');
		}
		
		nameBuffer.append(getName());
		return nameBuffer.toString();
	}

	public ContainerObject getTopLevelContainer()
	{
		return container;
	}
	
	public ContainerObject getContainerObject()
	{
		return container;
	}
	
	public ContainedObject createContainedObject(String elementName)
	{
		return null;
	}
	
	/**
	 * Clears the elements of the set before removing the set itself.
	 */
	public void remove()
	{
		// The guard stops the removal from re-entering itself through change listeners.
		if (!getIsBeingRemoved())
		{
			clearElements();
			super.remove();
		}
	}
	
	/**
	 * Removes all elements from the map, does not remove the set itself.
	 */
	public void clearElements()
	{
		// Elements are cleared directly, without per-element local-ID cleanup or listener removal;
		// a single shared event is fired.
		getElementsCollection().clear();
		fireChange(sharedEvent);	
	}

	/**
	 * Removes the specified object from this set only; the object itself is not removed.
	 */
	public void remove(ContainedObject object)
	{
		// Does nothing for read-only sets or objects that are not members. Fires a type-1 event
		// with the removed object as its element.
		if(object != null) {
			if(isWriteable()) {
				if (getElementsCollection().contains(object))
		        {
					getElementsCollection().remove(object);	
					removeLocalId(object.getObjectID());
					object.removeObjectListener(this);
					sharedEvent.setElement(object);
			        sharedEvent.setType(1);
			        fireChange(sharedEvent);
		        }
			}
		}
	}

}
