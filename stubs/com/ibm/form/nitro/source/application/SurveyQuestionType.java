// Stand-in for the forms platform (not its real code): a survey question element of a form.
package com.ibm.form.nitro.source.application;

public class SurveyQuestionType extends BaseUIType {
}
