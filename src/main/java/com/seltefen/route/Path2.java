package com.seltefen.route;

/**
 * Marks the path from the start of route planning up to the section being traversed; planning
 * hands it on from candidate to leg.
 */
public class Path2
{
}
