/*
 * Request for creating a coach: each setter passes its argument to the inherited setValue together
 * with a fixed key name, and an empty nested response type pairs with it.
 */
package de.belrilia.android.valueObjects;

import java.util.ArrayList;

public class RequestCoachCreate extends RequestCoach
{
	public final void setCoach( final ResponseCoach coach )
	{
		setValue( coach, "Coach" );
	}

	public final void setCreateWeekNext( final Boolean createWeekNext )
	{
		setValue( createWeekNext, "CreateWeekNext" );
	}

	public final void setCreateWeekNew( final Boolean createWeekNew )
	{
		setValue( createWeekNew, "CreateWeekNew" );
	}

	/**
	 * The wildcard list type accepts a list of any element type.
	 */
	public final void setExercisesWhitelisted( final ArrayList<?> exercisesWhitelisted )
	{
		setValue( exercisesWhitelisted, "ExercisesWhitelisted" );
	}

	public static class ResponseCoachCreate extends ResponseBase
	{

	}
}
