package com.elvinor.tawgeehadmin.model;

import java.io.Serializable;

/**
 * An element of ActiveLectureResponse's list; nothing reads its fields.
 */
public class ActiveLecture implements Serializable {
}
